/*
 * A FrameLayout that inflates one carousel action button and fills it in from a CarouselAction.
 * setAction sets the label and text color and wires clicks to the action's own clickListener. When
 * the button is enabled, setAction also marks it important for accessibility and adds a
 * focused-state background whose ripple depends on whether the button is the last one.
 */
package zendesk.ui.android.conversation.carousel

import android.content.Context
import android.graphics.drawable.RippleDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import zendesk.ui.android.R
import zendesk.ui.android.internal.addAccessibilityFocusedState
import zendesk.ui.android.internal.lazyViewById

class CarouselCellViewButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttrs: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttrs) {

    /**
     * The button is looked up lazily on first use, which happens in setAction after init has
     * inflated the layout.
     */
    private val actionButton by lazyViewById<TextView>(R.id.zuia_carousel_list_item_article_button)

    init {
        inflate(context, R.layout.zuia_view_carousel_item_button, this)
    }

    fun setAction(
        cellAction: CarouselAction,
        actionTextColor: Int,
        isEnabled: Boolean,
        isLastItem: Boolean
    ) {
        actionButton.text = cellAction.text
        actionButton.setTextColor(actionTextColor)

        // The last button gets the ripple_bottom drawable and every other button gets the plain
        // ripple.
        val rippleDrawableId = if (isLastItem) {
            R.drawable.zuia_ic_carousel_cell_action_ripple_bottom
        } else {
            R.drawable.zuia_ic_carousel_cell_action_ripple
        }

        actionButton.apply {
            this.isEnabled = isEnabled
            // The listener is set even when the button is disabled. A disabled view does not
            // perform clicks, so the callback only fires while enabled.
            setOnClickListener {
                cellAction.clickListener.invoke(cellAction)
            }
            // Nothing is reset when the button is disabled, so accessibility settings from an
            // earlier enabled call stay in place.
            if (isEnabled) {
                this.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                this.addAccessibilityFocusedState(
                    R.drawable.zuia_ic_carousel_cell_action_background,
                    R.dimen.zuia_carousel_next_prev_stroke_width,
                    actionTextColor,
                    ContextCompat.getDrawable(context, rippleDrawableId) as RippleDrawable
                )
            }
        }
    }
}
