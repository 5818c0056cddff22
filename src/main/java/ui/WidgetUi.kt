package ui

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import com.elbetra.R
import inapp.listeners.WidgetListener
import inapp.model.Action
import inapp.model.Widget
import sdk.SdkInstance
import style.TextStyle

private const val TAG = "InApp_8.8.1_WidgetUi"

/** A colour "#RRGGBB" or "#AARRGGBB" as an ARGB int. */
fun String.parseColor(): Int = Color.parseColor(this)

/** Keeps the widget's actions on its view, for the click to find. */
fun setActions(sdkInstance: SdkInstance, view: View, actions: List<Action>) {
    sdkInstance.logger.d { "$TAG setActions() : ${actions.size} action(s)" }
    view.setTag(R.id.inapp_widget_actions, actions)
}

/** A click on the view hands its actions (if it has any) to the listener. */
fun addAction(sdkInstance: SdkInstance, view: View, content: String?, inAppView: View, listener: WidgetListener) {
    view.setOnClickListener { v ->
        @Suppress("UNCHECKED_CAST")
        val actions = v.getTag(R.id.inapp_widget_actions) as? List<Action>
        sdkInstance.logger.d { "$TAG onClick() : widget $content, actions: ${actions?.size}" }
        if (!actions.isNullOrEmpty()) listener.onActions(inAppView, v, actions)
    }
}

/** Focus reaching a widget is told to the listener (the campaign view keeps the widget in sight). */
fun onFocusGained(context: Context, sdkInstance: SdkInstance, view: View, inAppView: View, listener: WidgetListener) {
    sdkInstance.logger.d { "$TAG onFocusGained() : view ${view.id} in ${context.packageName}" }
    listener.onFocusGained(inAppView, view)
}

/** A text widget with a focus style takes its focus colour while focused, its own background after. */
fun onFocusChanged(sdkInstance: SdkInstance, view: View, widget: Widget, hasFocus: Boolean) {
    val style = widget.style as? TextStyle ?: return
    val focus = style.focus ?: return
    val background = view.background as? GradientDrawable ?: return
    val color = if (hasFocus) focus.color else style.background?.color
    sdkInstance.logger.d { "$TAG onFocusChanged() : widget ${widget.id} hasFocus: $hasFocus" }
    background.setColor(color?.parseColor() ?: Color.TRANSPARENT)
}
