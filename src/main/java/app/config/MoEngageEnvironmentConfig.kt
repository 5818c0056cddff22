/*
 * Wraps one environment value in a serializable class whose serial name is fixed, so encoded data
 * is tied to that name and not this package; createDefault picks the DEFAULT environment.
 */
package app.config

import com.moengage.core.model.environment.MoEngageEnvironment
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.moengage.core.config.MoEngageEnvironmentConfig")
internal class MoEngageEnvironmentConfig(val environment: MoEngageEnvironment) {

    override fun toString(): String {
        return "MoEngageEnvironmentConfig(environment=$environment)"
    }

    companion object {
        internal fun createDefault(): MoEngageEnvironmentConfig {
            return MoEngageEnvironmentConfig(MoEngageEnvironment.DEFAULT)
        }
    }
}
