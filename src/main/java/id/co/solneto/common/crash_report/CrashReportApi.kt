/*
 * Declares crash-reporting calls that are generic over a native event type E. Overloads build
 * events from strings, throwables and extras, and other calls add breadcrumb logs and messages.
 */
package id.co.solneto.common.crash_report

interface CrashReportApi<E> {
    fun sendEvent(event: E)
    fun sendEvent(event: String)
    fun sendEvent(event: String, message: String)
    fun sendEvent(event: String, throwable: Throwable?)
    fun sendEvent(event: String, throwable: Throwable?, extras: Map<String, Any>)
    fun addLog(tag: String?, logMessage: String)
    fun sendCrashReport(exception: Exception)
    fun sendMessage(message: String)
}
