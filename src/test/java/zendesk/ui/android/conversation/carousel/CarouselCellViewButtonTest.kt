/*
 * Checks how CarouselCellViewButton shows a carousel action. The view is inflated by class name
 * with an attribute set, as from a layout. For an enabled last item, the test checks the button's
 * text, colour, click callback and accessibility importance, and that it uses the bottom ripple
 * background. On accessibility focus the background changes to an outline drawable and on focus
 * loss back to a ripple. A disabled action leaves the button disabled with no background.
 */
package zendesk.ui.android.conversation.carousel

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import zendesk.ui.android.R

@RunWith(RobolectricTestRunner::class)
class CarouselCellViewButtonTest {
    private val context = RuntimeEnvironment.getApplication()

    // As a layout inflates it: by class name, with the (Context, AttributeSet) constructor.
    private fun inflate(): CarouselCellViewButton = LayoutInflater.from(context).createView(
        context, CarouselCellViewButton::class.java.name, null, Robolectric.buildAttributeSet().build()
    ) as CarouselCellViewButton

    @Test
    fun enabledActionShowsItsTextClicksAndFocusOutline() {
        val view = inflate()
        var clicked: CarouselAction? = null
        val action = CarouselAction("Open article") { clicked = it }
        // isLastItem true is what selects the bottom ripple checked below.
        view.setAction(action, Color.RED, isEnabled = true, isLastItem = true)

        val button = view.findViewById<TextView>(R.id.zuia_carousel_list_item_article_button)!!
        assertEquals("Open article", button.text.toString())
        assertEquals(Color.RED, button.currentTextColor)
        button.performClick()
        assertSame(action, clicked)
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, button.importantForAccessibility)
        // The Robolectric shadow records which drawable resource the background was created from.
        assertEquals(R.drawable.zuia_ic_carousel_cell_action_ripple_bottom, shadowOf(button.background).createdFromResId)

        // Focus swaps the background to a GradientDrawable outline, and clearing focus puts a
        // RippleDrawable back.
        button.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
        assertTrue(button.background is GradientDrawable)
        button.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED)
        assertTrue(button.background is RippleDrawable)
    }

    @Test
    fun disabledActionKeepsItsBackground() {
        val view = inflate()
        view.setAction(CarouselAction("Later") {}, Color.BLUE, isEnabled = false, isLastItem = false)
        val button = view.findViewById<TextView>(R.id.zuia_carousel_list_item_article_button)!!
        assertEquals(false, button.isEnabled)
        // With the action disabled, no background is set at all.
        assertNull(button.background)
    }
}
