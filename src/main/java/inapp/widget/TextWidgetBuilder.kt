/*
 * Builds a TextView for a text widget from its TextStyle. Text, size, colour and an optional app
 * font come first, then width, wrapped height, padding, margins and gravity within the parent
 * layout. A GradientDrawable carries the optional background colour and border. Alignment,
 * visibility, the line limit and focus are applied last. A style with focus set hands the finished
 * view to the start-focus callback.
 */
package inapp.widget

import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import core.model.Dimensions
import inapp.layout.DimensionUtils
import inapp.listeners.ViewCallback
import inapp.model.Widget
import inapp.model.WidgetBuilderMeta
import inapp.model.enums.Orientation
import inapp.view.ViewUtils
import style.TextStyle
import types.WidgetType

/**
 * Creates views for text widgets.
 */
internal class TextWidgetBuilder(
    widgetBuilderMeta: WidgetBuilderMeta,
    private val updateStartFocusView: ViewCallback
) : BaseWidgetBuilder(widgetBuilderMeta) {

    private val logTag = "InApp_8.8.1_TextWidget"

    /**
     * The component's style is cast to TextStyle, so a component with any other style type throws.
     */
    fun create(widget: Widget, parentOrientation: Orientation, toExclude: Dimensions): TextView {
        meta.sdkInstance.logger.d { "$logTag create() : Will create text widget: $widget" }
        val textView = TextView(meta.context)
        bindText(textView, widget.component)
        val textStyle = widget.component.style as TextStyle
        textView.textSize = textStyle.font.size
        textView.setTextColor(ViewUtils.getTextColor(meta.sdkInstance, textStyle))

        // Looks up a font resource named by the style in the app's own package. getIdentifier
        // returns 0 when there is no match, so the default typeface stays in that case.
        val fontId = meta.context.resources.getIdentifier(
            textStyle.font.name,
            "font",
            meta.context.packageName
        )
        if (fontId > 0) {
            textView.typeface = ResourcesCompat.getFont(
                meta.context,
                fontId
            )
        }

        val campaignDimensions = DimensionUtils.getDimensions(meta.viewCreationMeta.deviceDimensions, widget.component.style)
        // The excluded width is subtracted for every template here, not only non-intrusive ones:
        // for example, 300 − 40 leaves 260 px.
        campaignDimensions.width -= toExclude.width
        meta.sdkInstance.logger.d { "$logTag createTextView() : Campaign Dimension: $campaignDimensions" }
        meta.sdkInstance.logger.d { "$logTag createTextView() : toExclude: $toExclude" }
        // Height always wraps the text, whatever height the style gives.
        campaignDimensions.height = LinearLayout.LayoutParams.WRAP_CONTENT

        val padding = DimensionUtils.getPadding(textStyle.padding, meta.viewCreationMeta.deviceDimensions)
        meta.sdkInstance.logger.d { "$logTag createTextView() : Padding: $padding" }
        textView.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        meta.sdkInstance.logger.d { "$logTag createTextView() : Final Dimensions: $campaignDimensions" }

        val layoutParams =
            LinearLayout.LayoutParams(campaignDimensions.width, campaignDimensions.height)
        ViewUtils.setLayoutGravity(
            layoutParams,
            parentOrientation,
            textStyle
        )

        val margin = DimensionUtils.getMargin(meta.viewCreationMeta.deviceDimensions, textStyle.margin)
        layoutParams.setMargins(
            margin.left,
            margin.top,
            margin.right,
            margin.bottom
        )
        textView.layoutParams = layoutParams

        val gradientDrawable = GradientDrawable()
        val backgroundColor = textStyle.background

        // Colour and border are each optional. The drawable is set as the background even when
        // both are absent.
        backgroundColor?.color?.let { gradientDrawable.setColor(ViewUtils.getColor(it)) }
        textStyle.border?.let { ViewUtils.setBorder(it, gradientDrawable, meta.densityScale) }
        ViewUtils.setBackground(textView, gradientDrawable)

        // A known alignment is combined with centre gravity. With no alignment, the text is
        // centred except in non-intrusive templates, where only feedback text is centred.
        ViewUtils.getTextGravity(textStyle.alignment)
            ?.let { textView.gravity = Gravity.CENTER or it }
            ?: run {
                if (meta.payload.templateType != "NON_INTRUSIVE" || widget.viewType == WidgetType.FEEDBACK_TEXT) {
                    textView.gravity = Gravity.CENTER
                }
            }

        textView.visibility = textStyle.visibility.toViewVisibility()
        // A value of -1 means no line limit. Any other value caps the lines and ends overflowing
        // text with an ellipsis.
        if (textStyle.maxLines != -1) {
            textView.maxLines = textStyle.maxLines
            textView.ellipsize = TextUtils.TruncateAt.END
        }
        // The callback fires only when focus is non-null, and it receives this text view.
        textStyle.focus?.let { updateStartFocusView.invoke(textView) }
        meta.sdkInstance.logger.d { "$logTag create() : widget: $widget creation completed" }
        return textView
    }
}
