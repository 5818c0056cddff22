/*
 * Serializable nested record of two identifier strings and two Long times, keyed dci, n, ct and
 * ut, which default to empty strings and zero.
 */
package com.component.secure

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.component.secure.models.DeviceContextInnerData")
data class DeviceContextInnerData(
    @SerialName("dci")
    var dcUUID: String = "",
    @SerialName("n")
    var nonceUUID: String = "",
    @SerialName("ct")
    var createdAt: Long = 0,
    @SerialName("ut")
    var updatedAt: Long = 0,
)
