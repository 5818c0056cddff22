/*
 * Builds an Android Button for an in-app campaign widget from its ButtonStyle. It combines the
 * base builder's text binding with size, color, font, padding, margins, background and gravity
 * taken from the style. createView resolves the campaign dimensions against the screen and raises
 * the height to a minimum. For NON_INTRUSIVE campaigns it also narrows the width by the excluded
 * width. When the style carries an action, the finished button is passed to the injected
 * ViewCallback.
 */
package inapp.widget

import core.model.Dimensions
import utils.InAppUtils
import inapp.layout.DimensionUtils
import inapp.layout.StyleUtils
import inapp.listeners.ViewCallback
import inapp.model.Widget
import inapp.model.WidgetBuilderMeta
import inapp.model.enums.Orientation
import inapp.model.style.ButtonStyle
import inapp.evaluator.OrientationUtils
import inapp.view.ViewUtils

import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.content.res.ResourcesCompat

import com.moengage.core.internal.logger.Logger

/**
 * updateStartFocusView is invoked only for buttons whose style defines an action, once per such
 * button, in the order the buttons are created.
 */
internal class ButtonWidgetBuilder(
    meta: WidgetBuilderMeta,
    private val updateStartFocusView: ViewCallback
) : BaseWidgetBuilder (meta) {

    private val tag = "InApp_8.8.1_ButtonWidget"

    /** This function creates a button and returns it.
     * A button view can be affected by multiple factors such as margin, padding, background,
     * color, size, orientation, alignment and click actions.
     * @return Button view.
     */
    fun createView(widget: Widget, parentOrientation: Orientation, toExclude: Dimensions): View {
        Logger.d(meta.sdkInstance.logger) { " $tag create() : Will create button widget: $widget" }
        val btnWidget = Button(meta.context)
        bindText(btnWidget, widget.component)
        // The cast throws ClassCastException if the component's style is not a ButtonStyle, so
        // this builder may only be given button widgets.
        val style = widget.component.style as ButtonStyle
        Logger.d(meta.sdkInstance.logger) { " $tag create() : Style: $style" }
        btnWidget.textSize = style.textStyle.size
        btnWidget.setTextColor(ViewUtils.getTextColor(meta.sdkInstance, style))
        // getIdentifier returns 0 when the app package has no font resource with that name, and
        // the check below then leaves the default typeface in place.
        val resId = meta.context.resources.getIdentifier(
            style.textStyle.fontName, "font", meta.context.packageName
        )
        if (0 < resId) {
            btnWidget.typeface = ResourcesCompat.getFont(meta.context, resId)
        }
        val campaignDimensions = DimensionUtils.getDimensions(meta.screen.dimensions, widget.component.style)
        Logger.d(meta.sdkInstance.logger) { " $tag create() : Campaign Dimension: $campaignDimensions" }
        val padding = DimensionUtils.getPadding(style.padding, meta.screen.dimensions)
        Logger.d(meta.sdkInstance.logger) { " $tag create() : Padding: $padding" }
        btnWidget.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        val rawDimensions = OrientationUtils.getViewDimensions(btnWidget)
        Logger.d(meta.sdkInstance.logger) { " $tag create() : Calculated Dimensions: $rawDimensions" }

        // Get the minimum height for the button.
        val minHeight = InAppUtils.getMinimumHeight(meta.context, style.minHeight)
        Logger.d(meta.sdkInstance.logger) { " $tag create() : Minimum height for widget: $minHeight" }
        // This only raises the height: a style height below the minimum becomes the minimum.
        if (minHeight > campaignDimensions.height) {
            campaignDimensions.height = minHeight
        }

        // Adjust width of widget in case of non intrusive in app
        if (meta.campaignMeta.displayType == "NON_INTRUSIVE") {
            // Only the width is reduced here; for example, a width of 300 with toExclude.width 40
            // becomes 260, and toExclude.height is ignored.
            campaignDimensions.width = campaignDimensions.width - toExclude.width
        }
        Logger.d(meta.sdkInstance.logger) { " $tag create() : Final Dimensions: $campaignDimensions" }

        val containerStyle = StyleUtils.getContainerStyle(meta.campaignMeta)
        val layoutParams: LinearLayout.LayoutParams
        // With a container type, the width is MATCH_PARENT and the computed width, including any
        // non-intrusive deduction, is discarded; the height always comes from the campaign
        // dimensions.
        if (null != containerStyle.containerType) {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                campaignDimensions.height
            )
        } else {
            layoutParams = LinearLayout.LayoutParams(
                campaignDimensions.width,
                campaignDimensions.height
            )
        }
        ViewUtils.setButtonLayout(layoutParams, parentOrientation, style)
        // update margin of the view, if any
        val margin = DimensionUtils.getMargin(meta.screen.dimensions, style.margin)
        layoutParams.setMargins(margin.left, margin.top, margin.right, margin.bottom)
        btnWidget.layoutParams = layoutParams
        val background = ViewUtils.getBackgroundDrawable(meta.sdkInstance, meta.density, style)
        ViewUtils.setBackground(btnWidget, background)
        // The configured gravity is OR-ed with both center flags; for example, Gravity.START
        // yields START|CENTER_HORIZONTAL|CENTER_VERTICAL, and a null gravity contributes 0.
        val gravity = ViewUtils.getGravity(style.gravity)
        // The text is always centered, combined with the configured gravity if any
        btnWidget.gravity = (gravity ?: 0) or Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
        if (null != style.action) {
            updateStartFocusView(btnWidget)
        }
        return btnWidget
    }
}
