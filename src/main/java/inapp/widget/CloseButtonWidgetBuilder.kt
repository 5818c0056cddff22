/*
 * Builds the close button of an in-app campaign as a clickable ImageView. The icon is downloaded
 * from the widget's content URL when that URL is present. If there is no URL or the download
 * returns null, the icon comes from a bundled default resource. The bitmap is scaled to a 24dp
 * square and shown in a 42dp square view with 6dp padding on every side. All sizes are converted
 * to pixels with the density from the builder meta.
 */
package inapp.widget

import core.model.Dimensions
import inapp.model.Widget
import inapp.model.WidgetBuilderMeta
import inapp.model.Spacing
import inapp.model.enums.Orientation
import inapp.repository.ImageDownloader
import inapp.resources.CloseButtonResources
import inapp.view.ViewUtils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout

import com.moengage.core.internal.logger.Logger

/**
 * The [CloseButtonWidgetBuilder] will build the close button for the In App campaign.
 */
internal class CloseButtonWidgetBuilder(meta: WidgetBuilderMeta) : BaseWidgetBuilder(meta) {

    private val tag = "InApp_8.8.1_CloseButtonWidget"

    /**
     * Builds the close button view with the given style information.
     */
    fun createView(
        widget: Widget,
        parentOrientation: Orientation,
        toExclude: Dimensions
    ): View {
        Logger.d(meta.sdkInstance.logger) { "$tag create() : Will create close button.$widget" }
        // Fetch the bitmap from given URL
        val image: Bitmap? = if (null != widget.component.content) {
            // A null download result falls through to the bundled icon below, the same as null
            // content.
            val downloader = ImageDownloader(meta.context, meta.sdkInstance)
            downloader.downloadBitmap(
                meta.context,
                widget.component.content,
                meta.campaignMeta.campaignId
            )
        } else null

        // Fall back to the bundled close icon
        val closeBtnBitmap = image ?: run {
            val bitmapId = CloseButtonResources.defaultCloseIcon
            // BitmapFactory.decodeResource returns null when the resource cannot be decoded, which
            // is why the bitmap is checked again before scaling.
            BitmapFactory.decodeResource(meta.context.resources, bitmapId)
        }

        // Sizes are in dp times density and truncated by toInt. For example, at density 2.0 the
        // view is 84 by 84 pixels, the icon 48 by 48 and the padding 12; at density 1.5 the view
        // is 63 pixels.
        val defaultDimension = (42 * meta.density).toInt()
        val closeBtnDimension = Dimensions(defaultDimension, defaultDimension)

        val bitmapDimension = (24 * meta.density).toInt()

        val imageView = ImageView(meta.context)
        val finalBitmap =
            if (closeBtnBitmap != null) {
                Logger.d(meta.sdkInstance.logger) { "$tag create(): scaling close button." }
                ViewUtils.scaleBitmap(closeBtnBitmap, Dimensions(bitmapDimension, bitmapDimension))
            } else null
        // With a null bitmap, the view still gets its size and padding but shows no image.
        imageView.setImageBitmap(finalBitmap)
        // View dimensions
        val params = RelativeLayout.LayoutParams(closeBtnDimension.width, closeBtnDimension.height)

        val padding = (6 * meta.density).toInt()
        val centralSpacing = Spacing(padding, padding, padding, padding)
        // Update padding for the View
        imageView.setPadding(
            centralSpacing.left,
            centralSpacing.top,
            centralSpacing.right,
            centralSpacing.bottom
        )
        imageView.layoutParams = params
        // The view is marked clickable so it can receive clicks; no click listener is set in this
        // method.
        imageView.isClickable = true
        Logger.d(meta.sdkInstance.logger) { "$tag create() : widget: $widget creation completed" }
        return imageView
    }
}
