package com.component.secure

import com.component.secure.PermissionUtils.Companion.hasPermission

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest

/**
 * A class responsible for loading and saving the BSSID of the currently connected Wi-Fi network.
 *
 * The BSSID is retrieved from the [ConnectivityManager] and stored in SharedPreferences
 * for later use. This class manages the registration of network callbacks to listen for
 * Wi-Fi connection changes and ensures that BSSID is updated accordingly.
 *
 * @param context The context used to access SharedPreferences and system services.
 */
class BssidLoader(private val context: Context) {

    /**
     * State here is process-wide. callbackRegistered is one flag shared by every loader instance.
     */
    companion object {
        private var initialized = false

        // A flag to track whether the network callback has been registered.
        // The callback checks it before unregistering itself.
        private var callbackRegistered = false

        @JvmStatic
        fun getConnectivityManager(loader: BssidLoader): ConnectivityManager = loader.connectivityManager

        @JvmStatic
        fun markCallbackUnregistered() {
            callbackRegistered = false
        }

        @JvmStatic
        fun clearNetworkCallback(loader: BssidLoader) {
            loader.networkCallback = null
        }

        @JvmStatic
        fun saveBssid(loader: BssidLoader, bssid: String) {
            with(loader.prefs.edit()) {
                putString("b", bssid)
                apply()
            }
        }

        @JvmStatic
        fun isCallbackRegistered(): Boolean = callbackRegistered
    }

    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private val connectivityManager: ConnectivityManager
    private val prefs: SharedPreferences = context.getSharedPreferences("spbi", Context.MODE_PRIVATE)

    init {
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Preferences are cleared only by the first loader created in the process. A value saved
        // in an earlier process run does not survive.
        if(!initialized){
            clearPrefs()
            initialized = true
        }
    }

    /**
     * Retrieves the saved BSSID from SharedPreferences.
     *
     * @return The BSSID of the Wi-Fi network, or a default value if the BSSID is not available.
     */
    fun getSavedBssid(): String {
        // FLAG_INCLUDE_LOCATION_INFO needs Android 12, so older versions report a fixed status
        // instead of the stored value.
        return if (AndroidVersions.isAndroid12OrLater()) {
            // The !! holds because a non-null default is supplied.
            prefs.getString("b", BssidStatus.SHARED_PREFS_EMPTY_VALUE.toString())!!
        } else {
            BssidStatus.BSSID_LOADER_WRONG_SDK_LEVEL.toString()
        }
    }

    private fun clearPrefs() {
        with(prefs.edit()) {
            clear()
            apply()
        }
    }

    /**
     * Registers a network callback to listen for changes in Wi-Fi connectivity.
     *
     * If the network capabilities change (e.g., Wi-Fi connection is established), the callback
     * will extract the BSSID and save it to SharedPreferences.
     *
     * A previously registered callback is unregistered before a new one is registered.
     */
    @SuppressLint("MissingPermission")
    fun refresh() {
        // No callback is registered below Android 12. Any stored value is cleared.
        if (!AndroidVersions.isAndroid12OrLater()) {
            clearPrefs()
            return
        }

        // Unregister any existing callback if present.
        // This ensures that we don't have multiple callbacks registered at the same time.
        networkCallback?.let {
            // Unregistering a callback that is not registered throws. That is why the callback
            // clears this reference when it unregisters itself.
            connectivityManager.unregisterNetworkCallback(it)
            networkCallback = null
        }

        // Permission failures are stored as status strings in place of a BSSID, so getSavedBssid
        // reports why none is available. Network state is checked first, so when both permissions
        // are missing only its status is stored.
        if (!hasPermission(context, android.Manifest.permission.ACCESS_NETWORK_STATE)) {
            val bssid = BssidStatus.ACCESS_NETWORK_STATE_PERMISSION_NOT_GRANTED.toString()
            with(prefs.edit()) {
                putString("b", bssid)
                apply()
            }
            return
        }

        if (!hasPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            val bssid = BssidStatus.ACCESS_FINE_LOCATION_PERMISSION_NOT_GRANTED.toString()
            with(prefs.edit()) {
                putString("b", bssid)
                apply()
            }
            return
        }

        try{
            // Set before registering so the callback can clear it through clearNetworkCallback.
            networkCallback = WifiBssidCallback(this)

            // The callback will be triggered when the device connects to a Wi-Fi network.
            // This includes initial connection events as well as subsequent changes in Wi-Fi state.
            // We request only network changes related to Wi-Fi using TRANSPORT_WIFI transport type.
            val networkRequest = NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()

            // Register the callback and mark it as registered.
            networkCallback?.let {
                connectivityManager.registerNetworkCallback(networkRequest, it)
                // Set only after registration returns without throwing.
                callbackRegistered = true
            }
        } catch (e: RuntimeException) {
            // Registering failed, so the callback is dropped and the next refresh doesn't
            // unregister it.
            networkCallback = null
        }
    }
}
