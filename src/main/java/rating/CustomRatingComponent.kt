package rating

import inapp.model.Action
import inapp.model.WidgetComponent
import style.BaseViewStyle

/** A custom rating widget's content: per rating value (1, 2, ...), the icon chosen with it. */
class CustomRatingComponent(style: BaseViewStyle, val ratingIcons: Map<Int, RatingIcon>) :
    WidgetComponent(null, style)

/** The icon of one rating value; choosing it adds its actions to the rating-change action. */
class RatingIcon(val actions: List<Action>)
