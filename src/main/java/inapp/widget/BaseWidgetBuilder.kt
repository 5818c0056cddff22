package inapp.widget

import inapp.model.WidgetBuilderMeta
import inapp.model.WidgetComponent

import android.widget.TextView

internal abstract class BaseWidgetBuilder(val meta: WidgetBuilderMeta) {
    /**
     * Bind text data in the provided [TextView] from the given [WidgetComponent].
     * @param view in which data is to be set.
     * @param component component with the data.
     */
    fun bindText(view: TextView, component: WidgetComponent) {
        // Force the text to not be capitalized.
        view.text = component.content
        // Overrides any all-caps style from the theme, so the campaign content is shown exactly as
        // sent.
        view.isAllCaps = false
    }
}
