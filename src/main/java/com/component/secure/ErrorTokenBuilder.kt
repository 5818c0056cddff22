package com.component.secure

object ErrorTokenBuilder {
    @JvmStatic
    fun buildErrorToken(message: String?): String {
        val deviceContextData =
            DeviceContextData(deviceContext = DeviceContextInnerData())
        val statusName = BssidStatus.DEVICE_CONTEXT_EXCEPTION.code
        // For message "timeout" this gives "<code>|timeout"; a null message leaves "<code>|".
        deviceContextData.errorCode =
            statusName + '|' + (message ?: "")
        return Cm.b_2.d.b(DeviceContextData.serializer(), deviceContextData)
    }
}
