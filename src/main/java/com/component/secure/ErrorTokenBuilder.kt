/*
 * Encodes a default DeviceContextData to JSON with an errorCode made of the
 * DEVICE_CONTEXT_EXCEPTION code, a pipe and the message; a null message leaves nothing after the
 * pipe.
 */
package com.component.secure

import kotlinx.serialization.json.Json

object ErrorTokenBuilder {
    @JvmStatic
    fun buildErrorToken(message: String?): String {
        val deviceContextData =
            DeviceContextData(deviceContext = DeviceContextInnerData())
        val statusName = BssidStatus.DEVICE_CONTEXT_EXCEPTION.code
        deviceContextData.errorCode =
            statusName + '|' + (message ?: "")
        return Json.encodeToString(DeviceContextData.serializer(), deviceContextData)
    }
}
