/*
 * The orientations an in-app can show in; BOTH allows either one.
 */
package appconfig

enum class ScreenOrientation {
    PORTRAIT,
    LANDSCAPE,
    BOTH
}
