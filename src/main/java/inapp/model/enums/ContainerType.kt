package inapp.model.enums

/** The kind of a campaign's primary container. */
enum class ContainerType {
    FULLSCREEN,
    POPUP
}
