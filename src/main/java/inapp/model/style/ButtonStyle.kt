package inapp.model.style

import inapp.model.Action
import inapp.model.Spacing
import model.Border
import style.Alignment
import style.Background
import style.BaseViewStyle
import style.Behaviour
import style.Font

/** A button's style: its text's font, minimum height (dp) and gravity, and its main action. */
class ButtonStyle(
    height: Double,
    width: Double,
    val textStyle: Font,
    margin: Spacing,
    padding: Spacing,
    background: Background?,
    border: Border?,
    val minHeight: Int,
    val gravity: Alignment?,
    val action: Action?,
    behaviour: Behaviour = Behaviour(action != null)
) : BaseViewStyle(height, width, margin, padding, background, border, behaviour)
