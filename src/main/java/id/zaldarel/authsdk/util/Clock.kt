/*
 * Abstracts the current time in milliseconds behind a replaceable property.
 */
package id.zaldarel.authsdk.util

interface Clock {
    val currentTimeMillis: Long
}
