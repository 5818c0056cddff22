/*
 * Builds the view for an image widget of an in-app campaign, loading either a static bitmap or a
 * GIF from the component's content URL. createView first checks that image-loading support is
 * present and decides whether the content is a resizable GIF. getImageDimensions then computes a
 * target size minus the excluded amount. loadBitmap or loadGif downloads the content, derives the
 * height from that width, sizes the view and loads the image with the style's border. createView
 * rebuilds the params with margins, alignment and padding. For a resizable GIF it returns a
 * ResizableContainer built around the ImageView instead of the view itself.
 */
package inapp.widget

import core.model.Dimensions
import utils.InAppUtils
import inapp.container.ResizableContainer
import inapp.exceptions.CouldNotCreateViewException
import inapp.exceptions.DownloadException
import inapp.layout.DimensionUtils
import inapp.layout.StyleUtils
import inapp.model.Widget
import inapp.model.WidgetBuilderMeta
import inapp.model.ImageBorder
import inapp.model.enums.ContainerType
import inapp.model.enums.Orientation
import inapp.model.style.ContainerStyle
import inapp.model.style.ImageStyle
import inapp.repository.ImageDownloader
import inapp.evaluator.OrientationUtils
import inapp.view.ViewUtils

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.moengage.core.internal.logger.Logger

import java.io.File

/**
 * The [ImageWidgetBuilder] will build the widget when the data is of URL type.
 * The view can be image view or GIF view and depending on that the builder will
 * choose the correct process to build the view.
 */
internal class ImageWidgetBuilder(
    meta: WidgetBuilderMeta,
    private val primaryContainer: RelativeLayout
) : BaseWidgetBuilder(meta) {

    private val tag = "InApp_8.8.1_ImageWidget"

    /**
     * Returns the calculated image dimensions.
     */
    private fun getImageDimensions(
        isResizable: Boolean,
        containerStyle: ContainerStyle,
        imageStyle: ImageStyle,
        toExclude: Dimensions
    ): Dimensions {
        // A resizable GIF takes its size from the campaign container: the fullscreen dimensions
        // for a FULLSCREEN container, the container style's dimensions otherwise. Any other image
        // uses its own style. Both width and height are then reduced by toExclude; for example,
        // 1000 by 600 with toExclude 100 by 0 gives 900 by 600.
        Logger.d(meta.sdkInstance.logger) { "$tag getImageDimensions() : " }
        // In case of GIF image and relative container
        // consider the container dimension
        val viewDimension: Dimensions = if (isResizable) {
            // Relative container
            if (containerStyle.containerType == ContainerType.FULLSCREEN) {
                // Unlike the other branches, this one receives the whole screen object rather than
                // only its dimensions.
                DimensionUtils.getFullscreenDimensions(
                    meta.screen, containerStyle
                ).also {
                    Logger.d(meta.sdkInstance.logger) { "$tag getImageDimensions(): fullscreen Dimensions: $it" }
                }
            } else DimensionUtils.getDimensions(
                meta.screen.dimensions, containerStyle
            )
        } else {
            DimensionUtils.getDimensions(
                meta.screen.dimensions, imageStyle
            )
        }.also {
            Logger.d(meta.sdkInstance.logger) { "$tag getImageDimensions(): campaign Dimensions:$it" }
        }
        // Deduct the excluded dimensions from the view dimension
        return Dimensions(
            viewDimension.width - toExclude.width,
            viewDimension.height - toExclude.height
        )
    }

    /**
     * Loads the image in the customized ImageView.
     */
    @Throws(DownloadException::class)
    private fun loadBitmap(
        view: ImageView,
        widget: Widget,
        dimensions: Dimensions,
        border: ImageBorder
    ) {
        Logger.d(meta.sdkInstance.logger) { "$tag loadBitmap() : will load bitmap in ImageView." }
        // With null content, nothing is downloaded and the view gets no layout params or image;
        // createView then falls back to WRAP_CONTENT.
        widget.component.content?.let { url ->
            // Fetch the bitmap from given URL
            val downloader = ImageDownloader(meta.context, meta.sdkInstance)
            // A null download result becomes a DownloadException, which propagates out of
            // createView.
            val bitmap = downloader.downloadBitmap(
                meta.context,
                url,
                meta.campaignMeta.campaignId
            ) ?: throw DownloadException("Image download failure")

            val rawDimensions = Dimensions(bitmap.width, bitmap.height)
            Logger.d(meta.sdkInstance.logger) {
                "$tag loadBitmap() : Image dimensions: $rawDimensions"
            }
            // The height follows the bitmap's own aspect ratio at the given width, using integer
            // arithmetic. For example, an 800 by 400 bitmap at width 900 gives 400*900/800 = 450.
            // The caller's Dimensions object is changed in place.
            dimensions.height =
                (rawDimensions.height * dimensions.width) / rawDimensions.width

            Logger.d(meta.sdkInstance.logger) {
                "$tag loadBitmap() : Final dimensions: $dimensions"
            }

            // These params carry only the size; createView later reads their width and height and
            // replaces them.
            val viewParam = LinearLayout.LayoutParams(dimensions.width, dimensions.height)
            view.layoutParams = viewParam
            // Scale the bitmap to the final dimensions
            val finalBitmap = ViewUtils.scaleBitmap(bitmap, dimensions)
            // Load the bitmap
            OrientationUtils.loadImage(
                meta.context,
                meta.sdkInstance,
                view,
                finalBitmap,
                border,
                meta.density,
                false
            )
            Logger.d(meta.sdkInstance.logger) { "$tag loadBitmap() : completed" }
        }
    }

    /**
     * Loads the gif in the customized ImageView.
     */
    @Throws(DownloadException::class)
    private fun loadGif(
        view: ImageView,
        isResizable: Boolean,
        widget: Widget,
        imageStyle: ImageStyle,
        dimensions: Dimensions,
        border: ImageBorder
    ): File? {
        Logger.d(meta.sdkInstance.logger) { "$tag loadGif() : will load gif in ImageView." }
        // With null content, the view is left untouched and the method returns null.
        widget.component.content?.let { url ->
            val downloader = ImageDownloader(meta.context, meta.sdkInstance)
            val gifFile = downloader.downloadGif(url, meta.campaignMeta.campaignId)
                ?: throw DownloadException("Gif Download failure")
            // A null result and a file missing from disk are both treated as a failed download.
            if (!gifFile.exists()) {
                throw DownloadException("Gif Download failure")
            }
            Logger.d(meta.sdkInstance.logger) {
                "$tag loadGif() : Real dimensions: ViewDimension(width:${imageStyle.width.toInt()}, " +
                    "height: ${imageStyle.height.toInt()}"
            }
            // The ratio comes from the style's width and height rather than the file's pixels. For
            // example, a 300 by 150 style at width 900 gives (150*900/300).toInt() = 450.
            dimensions.height =
                ((imageStyle.height * dimensions.width) / (imageStyle.width)).toInt()

            Logger.d(meta.sdkInstance.logger) {
                "$tag loadGif() : Final Dimensions: $dimensions"
            }
            // A resizable GIF gets centered FrameLayout params with FIT_XY so it fills its
            // container-sized box; other GIFs use FIT_CENTER in LinearLayout params.
            if (isResizable) {
                // Wrap the gif into the Frame layout
                val params = FrameLayout.LayoutParams(
                    dimensions.width,
                    dimensions.height
                )
                // center the view into the parent view
                params.gravity = Gravity.CENTER
                view.layoutParams = params
                view.scaleType = ImageView.ScaleType.FIT_XY
            } else {
                val params =
                    LinearLayout.LayoutParams(dimensions.width, dimensions.height)
                view.layoutParams = params
                view.scaleType = ImageView.ScaleType.FIT_CENTER
            }
            // Load the gif file
            OrientationUtils.loadGif(meta.sdkInstance, meta.context, view, gifFile, border, meta.density)
            Logger.d(meta.sdkInstance.logger) { "$tag loadGif() : completed" }
            // The file is returned so that createView can hand it to the ResizableContainer.
            return gifFile
        }
        return null
    }

    /**
     * Returns the image view after fetching the bitmap and
     * adjusting the dimensions on the basis of rule.
     */
    @Throws(CouldNotCreateViewException::class, DownloadException::class)
    fun createView(
        widget: Widget,
        parentOrientation: Orientation,
        toExclude: Dimensions
    ): View {
        Logger.d(meta.sdkInstance.logger) { "$tag create() : Will create image widget: $widget" }
        // The check runs before any download and applies to static images as well as GIFs, failing
        // with UnsupportedOperationException.
        if (!OrientationUtils.isGlideAvailable()) {
            Logger.d(meta.sdkInstance.logger, 1) {
                "$tag create() : Image is of gif type, Glide dependency is missing"
            }
            throw UnsupportedOperationException("Library support not found: Image and GIF require Glide library.")
        }

        // Content counts as a GIF only when it is non-null and InAppUtils.isGifUrl accepts it;
        // null content takes the bitmap path.
        val isGif = widget.component.content != null && InAppUtils.isGifUrl(widget.component.content)
        val containerStyle = StyleUtils.getContainerStyle(meta.campaignMeta)

        // Resizable view: Gif is wrapped in a resizable container
        val isResizable = isGif && containerStyle.containerType != null
        // The cast throws ClassCastException if the component's style is not an ImageStyle.
        val imageStyle = widget.component.style as ImageStyle
        // This object is passed to the loaders, which overwrite its height with the aspect-derived
        // value.
        val imageDimensions = getImageDimensions(isResizable, containerStyle, imageStyle, toExclude)
        val imageView = ImageView(meta.context)
        val fileReference: File? = if (isGif) {
            loadGif(
                imageView,
                isResizable,
                widget,
                imageStyle,
                imageDimensions,
                imageStyle.imageBorder
            )
        } else {
            loadBitmap(imageView, widget, imageDimensions, imageStyle.imageBorder)
            // Static images keep no file reference.
            null
        }

        // View dimensions; with null content the loader sets none, so the view wraps its content
        val params = FrameLayout.LayoutParams(
            imageView.layoutParams?.width ?: ViewGroup.LayoutParams.WRAP_CONTENT,
            imageView.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A resizable GIF is centered inside its container; any other image is aligned by
        // setImageLayout according to the parent orientation and the style.
        if (isResizable) {
            params.gravity = Gravity.CENTER
        } else {
            ViewUtils.setImageLayout(params, parentOrientation, imageStyle)
        }
        // update margin
        val margin = DimensionUtils.getMargin(meta.screen.dimensions, imageStyle.margin)
        Logger.d(meta.sdkInstance.logger) { "$tag create() : Image marginSpacing: $margin" }
        params.setMargins(margin.left, margin.top, margin.right, margin.bottom)
        // These FrameLayout params replace whatever the loader set, keeping only its width and
        // height.
        imageView.layoutParams = params
        val padding = DimensionUtils.getPadding(imageStyle.padding, meta.screen.dimensions)
        Logger.d(meta.sdkInstance.logger) { "$tag create() : Image Padding: $padding" }
        // Update padding for the View
        imageView.setPadding(padding.left, padding.top, padding.right, padding.bottom)
        // If it's a resizable Gif we need to return the container else view
        return if (isResizable) {
            Logger.d(meta.sdkInstance.logger) { "$tag create() : resizeable gif, creating container" }
            // The container receives the configured ImageView, the GIF file and the style, and
            // builds its view using primaryContainer and toExclude. The container's result is
            // returned in place of the ImageView.
            val container = ResizableContainer(meta, imageView, fileReference, imageStyle)
            container.create(parentOrientation, primaryContainer, toExclude)
        } else {
            Logger.d(meta.sdkInstance.logger) { "$tag create() : widget: $widget creation completed" }
            imageView
        }
    }
}
