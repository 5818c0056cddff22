package inapp.model

import style.BaseViewStyle
import types.WidgetType

/** One widget of an in-app campaign: its id, kind, content with style, and actions. */
class Widget(
    val id: Int,
    val type: WidgetType,
    val component: WidgetComponent,
    val actions: List<Action>
) {
    // The builders read the kind, style and content under these names too.
    val viewType: WidgetType get() = type
    val style: BaseViewStyle get() = component.style
    val content: String? get() = component.content

    override fun toString(): String = "Widget(id=$id, type=$type, content=${component.content})"
}

/** A widget's content (text, or the URL of its image or video) and its style. */
open class WidgetComponent(val content: String?, val style: BaseViewStyle)
