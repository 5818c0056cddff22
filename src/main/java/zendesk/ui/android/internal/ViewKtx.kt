package zendesk.ui.android.internal

import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.view.View
import android.view.accessibility.AccessibilityEvent
import androidx.core.content.ContextCompat

/** Finds the child view with [id] on first use, once the view's content is inflated. */
internal fun <T : View> View.lazyViewById(id: Int): Lazy<T> =
    lazy(LazyThreadSafetyMode.NONE) { findViewById<T>(id)!! }

/**
 * The view shows [rippleDrawable]; while it holds accessibility focus it shows the
 * [backgroundDrawableId] shape outlined [strokeWidthDimenId] wide in [focusedColor].
 */
internal fun View.addAccessibilityFocusedState(
    backgroundDrawableId: Int,
    strokeWidthDimenId: Int,
    focusedColor: Int,
    rippleDrawable: RippleDrawable
) {
    val focusedBackground =
        (ContextCompat.getDrawable(context, backgroundDrawableId)!!.mutate() as GradientDrawable)
            .apply { setStroke(resources.getDimensionPixelSize(strokeWidthDimenId), focusedColor) }
    background = rippleDrawable
    accessibilityDelegate = object : View.AccessibilityDelegate() {
        override fun sendAccessibilityEvent(host: View, eventType: Int) {
            when (eventType) {
                AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED -> host.background = focusedBackground
                AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED -> host.background = rippleDrawable
            }
            super.sendAccessibilityEvent(host, eventType)
        }
    }
}
