/*
 * Pairs the network data security config with the JWT authorisation config. InitConfig builds it
 * from the defaults of both.
 */
package sdk.initialisation

import app.config.NetworkAuthorizationConfig
import app.config.NetworkDataSecurityConfig
import kotlinx.serialization.Serializable

@Serializable
internal class SecurityConfig(
    private val networkDataSecurity: NetworkDataSecurityConfig,
    private val jwt: NetworkAuthorizationConfig
) {

    fun networkDataSecurityConfig(): NetworkDataSecurityConfig = networkDataSecurity

    fun jwtConfig(): NetworkAuthorizationConfig = jwt
}
