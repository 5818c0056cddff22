package style

import inapp.model.Spacing
import model.Border

/**
 * The style every widget has: width and height (percentages of the screen's; a rating's height
 * is in dp), margin and padding (percentages), background, border and behaviour.
 */
open class BaseViewStyle(
    val height: Double,
    val width: Double,
    val margin: Spacing = NO_SPACING,
    val padding: Spacing = NO_SPACING,
    val background: Background? = null,
    val border: Border? = null,
    val behaviour: Behaviour = Behaviour(false)
)

private val NO_SPACING = Spacing(0, 0, 0, 0)

/** A background colour, "#RRGGBB" or "#AARRGGBB". */
class Background(val color: String?)

/** Whether the widget takes focus (TV remote). */
class Behaviour(private val focusable: Boolean) {
    fun isFocusable(): Boolean = focusable
}

/** A font: resource name, size in sp and colour. */
class Font(val name: String, val size: Float, val color: String) {
    val fontName: String get() = name
}

/** The background colour a widget takes while it has focus. */
class Focus(val color: String)

/** Where text (or a button's content) sits in its view. */
enum class Alignment {
    LEFT,
    RIGHT,
    CENTER,
    TOP,
    BOTTOM
}

enum class Visibility {
    VISIBLE,
    INVISIBLE,
    GONE;

    fun toViewVisibility(): Int = when (this) {
        VISIBLE -> android.view.View.VISIBLE
        INVISIBLE -> android.view.View.INVISIBLE
        GONE -> android.view.View.GONE
    }
}
