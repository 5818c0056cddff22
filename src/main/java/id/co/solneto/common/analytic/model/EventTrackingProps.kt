package id.co.solneto.common.analytic.model

/**
 * An event to track: its name and its properties.
 */
class EventTrackingProps @JvmOverloads constructor(
    eventCategory: String,
    parameter: Map<String, String?>? = null,
) {
    val eventName: String = eventCategory

    var properties: MutableMap<String, String?>? = parameter?.toMutableMap()
}
