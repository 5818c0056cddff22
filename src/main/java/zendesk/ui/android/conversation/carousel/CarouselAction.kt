package zendesk.ui.android.conversation.carousel

/** An action button of a carousel cell: its label and what a click on it does. */
class CarouselAction(
    val text: String,
    val clickListener: (CarouselAction) -> Unit
)
