package com.component.secure

import android.content.Context

/**
 * Manages the lifecycle of a scan configuration, including starting, stopping,
 * and applying the configuration. This class interacts with a background thread
 * to dispatch network requests for scan config and retrieval.
 *
 * @param context The application context used to access SharedPreferences and system services.
 * @param encryptor The [TokenEncryptor] responsible for encrypting the nonce
 * included in network request headers.
 * @param contextManager The [DeviceContextManager] responsible for providing
 * device-specific context data required for request construction.
 */
class ScanConfigManager(
    private val context: Context,
    private val encryptor: TokenEncryptor,
    private val contextManager: DeviceContextManager
) {
    /**
     * Null until the first start(). stop() keeps the old reference and start() replaces it.
     */
    private var scanThread: ScanConfigHandlerThread? = null
    /**
     * One callback instance is shared by every thread that start() creates.
     */
    private val responseListener = ScanConfigCallback(this)

    companion object {
        /**
         * Reads the most recently applied scan configuration from the app's private
         * SharedPreferences.
         *
         * @param scanConfigManager The instance of [ScanConfigManager] used to access application context and preferences.
         * @return A JSON string representing the last known scan configuration, or `null` if not set.
         */
        @JvmStatic
        fun readConfig(scanConfigManager: ScanConfigManager): String? {
            // Uses the same preference file and key as writeConfig.
            val prefs = scanConfigManager.context.getSharedPreferences("sci", Context.MODE_PRIVATE)
            return prefs.getString("sc", null)
        }


        /**
         * Persists a scan configuration JSON string to private SharedPreferences.
         *
         * @param scanConfigManager The [ScanConfigManager] instance used to retrieve the application context.
         * @param config A JSON string representing the configuration to persist.
         */
        @JvmStatic
        fun writeConfig(scanConfigManager: ScanConfigManager, config: String) {
            val sharedPreferences = scanConfigManager.context.getSharedPreferences("sci", Context.MODE_PRIVATE)

            with(sharedPreferences.edit()) {
                putString("sc", config)
                // apply() writes to disk asynchronously, but readConfig in the same process sees
                // the new value at once.
                apply()
            }
        }

        /**
         * Applies a scan configuration through the native handler method.
         *
         * @param scanConfigManager The [ScanConfigManager] instance used to call native handler method.
         * @param config The config string to be passed to native handler method.
         */
        @JvmStatic
        fun applyConfig(scanConfigManager: ScanConfigManager, config: String) {
            // Goes through the synchronized sc, so concurrent applies on one manager run one at a
            // time.
            scanConfigManager.sc(config)
        }
    }

    /**
     * Starts the scan configuration process by initializing and launching
     * a background thread to handle network interactions.
     *
     * The method ensures any previously running scan thread is stopped before
     * creating a new one. It calls [SecureBootstrap.loadSync] before the
     * thread is started.
     */
    fun start() {
        // quitSafely lets already-due messages run but drops pending delayed retries. This ends
        // the old schedule before the new thread seeds its own.
        stop()

        val scanThread = ScanConfigHandlerThread(context, encryptor, responseListener, contextManager)
        this.scanThread = scanThread

        // Runs on the caller's thread before the handler thread starts. onLooperPrepared, which
        // sends the first requests, only runs after this returns.
        SecureBootstrap.loadSync(context)

        scanThread.start()
    }

    /**
     * Stops the background scan configuration thread gracefully.
     */
    fun stop() {
        // Does nothing when start() was never called.
        scanThread?.quitSafely()
    }

    /**
     * Applies a scan configuration by invoking a native method that persists
     * or propagates the configuration to internal subsystems.
     *
     * This method is synchronized.
     *
     * @param config The config string to be passed to native handler method.
     * @return A status code indicating the result of the applied configuration.
     */
    @Synchronized
    private external fun sc(config: String): Int
}
