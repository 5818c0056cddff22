package style

import inapp.model.Spacing
import model.Border

/** A text widget's style; maxLines -1 means no limit. */
class TextStyle(
    height: Double,
    width: Double,
    val font: Font,
    margin: Spacing,
    padding: Spacing,
    background: Background?,
    border: Border?,
    val alignment: Alignment?,
    val visibility: Visibility,
    val maxLines: Int,
    val focus: Focus?,
    behaviour: Behaviour = Behaviour(focus != null)
) : BaseViewStyle(height, width, margin, padding, background, border, behaviour)
