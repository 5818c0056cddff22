/*
 * The in-app types: HTML and NATIVE.
 */
package types

enum class InAppType {
    HTML,
    NATIVE
}
