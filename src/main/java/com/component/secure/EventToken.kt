/*
 * Immutable holder for an app ID, an event ID and a numeric key ID.
 */
package com.component.secure

data class EventToken(
    val appID: String,
    val eventID: String,
    val keyID: Long
)
