/*
 * Wraps a prepared image view in a new FrameLayout and gives that frame LinearLayout parameters,
 * so it can sit in a linear container. The frame takes the image view's own width and height and
 * is centred across the parent's direction. Its margin is the image style's margin converted from
 * screen percentages to pixels. Only the returned frame carries these parameters; the image view
 * keeps its own.
 */
package inapp.container

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import core.model.Dimensions
import inapp.layout.DimensionUtils
import inapp.model.WidgetBuilderMeta
import inapp.model.enums.Orientation
import inapp.model.style.ImageStyle
import java.io.File

/** Holds a GIF of a typed container in a frame of the GIF's size, centred in its parent. */
internal class ResizableContainer(
    private val meta: WidgetBuilderMeta,
    private val imageView: ImageView,
    private val gifFile: File?,
    private val imageStyle: ImageStyle
) {
    private val tag = "InApp_8.8.1_ResizableContainer"

    fun create(parentOrientation: Orientation, primaryContainer: RelativeLayout, toExclude: Dimensions): View {
        meta.sdkInstance.logger.d { "$tag create() : gif ${gifFile?.name} in ${primaryContainer.id}, toExclude: $toExclude" }
        val frame = FrameLayout(meta.context)
        frame.addView(imageView)
        // The image view must already have layout params; their width and height are copied as
        // they are.
        val params = LinearLayout.LayoutParams(imageView.layoutParams.width, imageView.layoutParams.height)
        params.gravity = if (parentOrientation == Orientation.VERTICAL) Gravity.CENTER_HORIZONTAL else Gravity.CENTER_VERTICAL
        val margin = DimensionUtils.getMargin(meta.screen.dimensions, imageStyle.margin)
        params.setMargins(margin.left, margin.top, margin.right, margin.bottom)
        frame.layoutParams = params
        return frame
    }
}
