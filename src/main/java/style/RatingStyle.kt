package style

import inapp.model.Spacing
import model.Border

/** A star rating bar's style: star colour, number of stars and whether half stars count. */
class RatingStyle(
    height: Double,
    width: Double,
    margin: Spacing,
    border: Border?,
    val color: String,
    val numberOfStars: Int,
    val isHalfStepAllowed: Boolean
) : BaseViewStyle(height, width, margin, border = border)

/** A custom (icon) rating bar's style. */
class CustomRatingStyle(
    height: Double,
    width: Double,
    margin: Spacing,
    border: Border?,
    val numberOfStars: Int
) : BaseViewStyle(height, width, margin, border = border)
