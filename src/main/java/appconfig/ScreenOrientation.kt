package appconfig

enum class ScreenOrientation {
    BOTH
}
