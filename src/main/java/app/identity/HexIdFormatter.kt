/*
 * Renders a numeric ID as 32-digit zero-padded lowercase hex, otherwise an empty string.
 */
package app.identity

import app.ids.IdValue
import app.numeric.NumericId

fun IdValue.toHexId(): String =
    (this as? NumericId)
        ?.bigInteger()
        ?.toString(16)
        ?.padStart(32, '0')
        ?: ""
