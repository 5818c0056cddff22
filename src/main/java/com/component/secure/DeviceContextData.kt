/*
 * Serializable top-level record holding a version, a nested DeviceContextInnerData and an error
 * code, stored under the short JSON keys v, c and er.
 */
package com.component.secure

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.component.secure.models.DeviceContextData")
data class DeviceContextData(
    @SerialName("v")
    var version: String = "1.0",
    @SerialName("c")
    var deviceContext: DeviceContextInnerData = DeviceContextInnerData(),
    @SerialName("er")
    var errorCode: String = ""
)
