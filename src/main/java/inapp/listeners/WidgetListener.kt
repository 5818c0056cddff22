package inapp.listeners

import android.view.View
import inapp.model.Action

/** The campaign view's side of its widgets: a click on a widget's actions, focus reaching one. */
interface WidgetListener {
    fun onActions(inAppView: View, widgetView: View, actions: List<Action>)

    fun onFocusGained(inAppView: View, widgetView: View)
}
