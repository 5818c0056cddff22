/*
 * Json builder action so encoding writes properties still at defaults.
 */
package com.component.secure

import kotlinx.serialization.json.JsonBuilder

internal object JsonConfigurer : (JsonBuilder) -> Unit {
    override fun invoke(builder: JsonBuilder) {
        builder.encodeDefaults = true
    }
}
