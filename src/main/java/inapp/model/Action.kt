package inapp.model

/** What a widget does when it is clicked (or, for a rating, when the rating changes). */
open class Action

/** Closes the in-app. */
class DismissAction : Action()

/** Opens the URL (a web page or the app's deep link). */
class NavigationAction(val url: String) : Action()

/** Performs its actions when the rating changes; the chosen rating's icon adds its own. */
data class RatingChangeAction(val actions: MutableList<Action>) : Action()
