/*
 * On HTTP 200 the response value is saved through writeConfig and then applied; any other status
 * applies the config from readConfig instead. A null config is skipped, and errors thrown by
 * applyConfig are ignored.
 */
package com.component.secure

import java.net.HttpURLConnection

class ScanConfigCallback(private val owner: ScanConfigManager) : ResponseCallback {
    override fun onResponse(response: Response) {
        var config: String?
        SecureLogger.log("ScanConfig", "response config is ${response.value}")
        if (HttpURLConnection.HTTP_OK != response.status) {
            SecureLogger.log("ScanConfig", "Error during ScanConfig request")
            config = ScanConfigManager.readConfig(owner)
        } else {
            config = response.value
            // The value is saved before it is applied, so it stays stored even if applying it
            // fails.
            ScanConfigManager.writeConfig(owner, config)
        }
        if (config == null) return
        try {
            ScanConfigManager.applyConfig(owner, config)
        } catch (_: Throwable) {
        }
    }
}
