/*
 * A latitude and longitude pair that kotlinx.serialization can encode and decode.
 */
package app.geo

import kotlinx.serialization.Serializable

@Serializable
data class GeoPoint(val latitude: Double, val longitude: Double)
