/*
 * How an in-app message enters or leaves, as InAppConfig's entryType and exitType.
 */
package appconfig

enum class InAppType {
    BOTTOM_UP,
    CENTER_UP
}
