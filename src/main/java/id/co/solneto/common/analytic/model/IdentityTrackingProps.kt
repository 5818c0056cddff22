package id.co.solneto.common.analytic.model

/**
 * The attributes of the user to identify.
 */
class IdentityTrackingProps(properties: Map<String, Any>) {
    val properties: MutableMap<String, Any> = properties.toMutableMap()
}
