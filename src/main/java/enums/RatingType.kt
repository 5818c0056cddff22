package enums

/** The icon a custom rating bar draws for each step. */
enum class RatingType {
    STAR
}
