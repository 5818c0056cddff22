/*
 * Holds the data center the app chose and returns it as region().
 */
package sdk.initialisation

import app.data.DataCenter
import kotlinx.serialization.Serializable

@Serializable
internal class DeviceConfig(private val dataCenter: DataCenter) {

    fun region(): DataCenter = dataCenter
}
