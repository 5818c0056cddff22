package com.component.secure

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Data class representing the information required to make a scan configuration request.
 *
 * @property orgId The organization ID assigned to the app.
 * @property requestType The type of scan configuration requested.
 * See [ScanConfigRequestType] for the supported values.
 * @property deviceContext The identifier of the runtime device context.
 * @property hydraVersion The SDK version sent with the request.
 * @property platform The platform for the scanner.
 *
 * This data class is serialized for network dispatches.
 *
 * @see ScanConfigHandler
 */
@Serializable
@SerialName("com.component.secure.scanConfig.ConfigRequestData")
data class ConfigRequestData(
    @SerialName("platform") val platform: String = "P_ANDROID",
    @SerialName("device_context_id") val deviceContext: String,
    @SerialName("app_id") val orgId: String = "YOUR_APP_ID",
    @SerialName("type") val requestType: String = ScanConfigRequestType.MALWARE_SIGNATURE.typeName(),
    @SerialName("sdk_version") val hydraVersion: String = "4.25.1.133",
)
