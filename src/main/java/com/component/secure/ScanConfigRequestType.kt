package com.component.secure

/** The kinds of scan config fetched, each with the minutes between two fetches. */
enum class ScanConfigRequestType(private val type: String, private val interval: Long) {
    MALWARE_SIGNATURE("MALWARE_SIGNATURE", 60);

    fun typeName(): String = type

    fun intervalMinutes(): Long = interval

    companion object {
        @JvmStatic
        fun allTypes(): List<ScanConfigRequestType> = entries
    }
}
