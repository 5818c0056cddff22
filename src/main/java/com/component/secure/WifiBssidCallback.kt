package com.component.secure

import android.annotation.SuppressLint
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.wifi.WifiInfo
import com.component.secure.BssidLoader.Companion.clearNetworkCallback
import com.component.secure.BssidLoader.Companion.getConnectivityManager
import com.component.secure.BssidLoader.Companion.isCallbackRegistered
import com.component.secure.BssidLoader.Companion.markCallbackUnregistered
import com.component.secure.BssidLoader.Companion.saveBssid

/**
 * A network callback that handles the event when the device connects to a Wi-Fi network and retrieves the BSSID.
 *
 * This class is used within the [BssidLoader] to register a callback with the [ConnectivityManager]
 * to listen for Wi-Fi connection changes. Once a Wi-Fi connection is established, it retrieves the BSSID
 * of the connected network and saves it, or a default value if the BSSID is not available.
 *
 * This class is meant to be used internally by [BssidLoader] and should not be used directly outside of it.
 *
 * @param loader The [BssidLoader] instance that is responsible for managing the BSSID loading.
 */
@SuppressLint("MissingPermission")
class WifiBssidCallback(private val loader: BssidLoader) : ConnectivityManager.NetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO) {

    /**
     * Called when the capabilities of the connected network change.
     *
     * It extracts the BSSID of the connected Wi-Fi network, or a constant indicating the absence of a BSSID.
     * If this value differs from the saved one, it is saved in the SharedPreferences.
     * If the callback is still registered, it is then unregistered to prevent further calls.
     *
     * @param network The network that has changed.
     * @param networkCapabilities The capabilities of the network.
     */
    override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
        super.onCapabilitiesChanged(network, networkCapabilities)
        // The cast expects WifiInfo or null. The callback is registered for Wi-Fi transport only.
        // A null BSSID is stored as WIFI_INFO_NO_BSSID.
        val wifiInfo = networkCapabilities.transportInfo as WifiInfo?
        val bssid = wifiInfo?.bssid ?: BssidStatus.WIFI_INFO_NO_BSSID.toString()
        SecureLogger.log("BssidLoader", "BSSID value: $bssid")
        // Writes only when the value differs from what getSavedBssid returns.
        if (bssid != loader.getSavedBssid()) {
            saveBssid(loader, bssid)
        }

        // One-shot: after the first capabilities event the callback unregisters itself and the
        // loader drops its reference. That way refresh() never unregisters it a second time.
        if (isCallbackRegistered()) {
            getConnectivityManager(loader).unregisterNetworkCallback(this)
            markCallbackUnregistered()
            clearNetworkCallback(loader)
        }

    }
}
