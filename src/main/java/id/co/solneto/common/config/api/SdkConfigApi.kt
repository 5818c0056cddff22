/*
 * Supplies the current SDK config, and a static config per environment that may be absent.
 */
package id.co.solneto.common.config.api

import id.co.solneto.common.config.model.SqeSdkConfig
import id.co.solneto.common.config.model.StaticSdkConfig

interface SdkConfigApi {
    fun getSdkConfig(): SqeSdkConfig

    fun getStaticSdkConfig(env: String): StaticSdkConfig?
}
