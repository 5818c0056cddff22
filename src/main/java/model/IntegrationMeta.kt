package model

import kotlinx.serialization.Serializable

/** A partner integration (e.g. Segment's MoEngage destination) and its version. */
@Serializable
data class IntegrationMeta(val type: String, val version: String)
