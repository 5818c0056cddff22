/*
 * Orientation checks and small view helpers for in-app rendering: the device's orientation against
 * a campaign's supported set, parsing that set from JSON, and measuring a view's natural size. It
 * also draws a bitmap, or a decoded GIF frame, through RoundedBorderTransformation into an
 * ImageView.
 */
package inapp.evaluator

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import appconfig.ScreenOrientation
import core.model.Dimensions
import inapp.exceptions.DownloadException
import inapp.model.ImageBorder
import inapp.widget.RoundedBorderTransformation
import java.io.File
import model.CampaignPayload
import org.json.JSONArray
import java.util.Locale
import sdk.SdkInstance
import utils.ClassChecker

internal object OrientationUtils {
    private const val TAG = "InApp_8.8.1_OrientationUtils"

    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
    fun getCurrentOrientation(context: Context): Int = context.resources.configuration.orientation

    fun isOrientationSupported(currentOrientation: Int, supportedOrientations: Set<ScreenOrientation>): Boolean {
        // BOTH accepts any orientation, even an undefined one. Otherwise the current value must
        // match: landscape (2) with {PORTRAIT} gives false, and any value other than 1 or 2 gives
        // false.
        if (ScreenOrientation.BOTH in supportedOrientations) return true
        return when (currentOrientation) {
            Configuration.ORIENTATION_PORTRAIT -> ScreenOrientation.PORTRAIT in supportedOrientations
            Configuration.ORIENTATION_LANDSCAPE -> ScreenOrientation.LANDSCAPE in supportedOrientations
            else -> false
        }
    }

    fun getSupportedOrientations(payload: CampaignPayload): Set<ScreenOrientation> = payload.supportedOrientations

    fun screenOrientationsFromJson(orientations: JSONArray): Set<ScreenOrientation> =
        (0 until orientations.length()).mapTo(LinkedHashSet()) {
            ScreenOrientation.valueOf(orientations.getString(it).uppercase(Locale.ROOT))
        }

    /** The size the view takes when nothing bounds it. */
    fun getViewDimensions(view: View): Dimensions {
        // With UNSPECIFIED specs the size 0 is ignored and the view reports the size it wants;
        // measure sets the measured values read just after.
        val unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(unspecified, unspecified)
        return Dimensions(view.measuredWidth, view.measuredHeight)
    }

    /** Whether Glide's bitmap transformations, which draw the images, are on the class path. */
    fun isGlideAvailable(): Boolean =
        ClassChecker().areClassesAvailable(arrayOf("com.bumptech.glide.load.resource.bitmap.BitmapTransformation"))

    /** Shows the bitmap in the view, its corners rounded and bordered by the image's border. */
    fun loadImage(
        context: Context,
        sdkInstance: SdkInstance,
        imageView: ImageView,
        src: Bitmap,
        border: ImageBorder,
        densityScale: Float,
        isGif: Boolean
    ) {
        sdkInstance.logger.d { "$TAG loadImage() : isGif: $isGif, border: $border" }
        // The transformation gets the bitmap's own width and height, so nothing is resized here;
        // isGif only reaches the log.
        val transformed = RoundedBorderTransformation(border, densityScale).transform(context, src, src.width, src.height)
        imageView.setImageBitmap(transformed)
    }

    /** Shows a downloaded GIF (its first frame) in the view, drawn as loadImage draws a bitmap. */
    fun loadGif(
        sdkInstance: SdkInstance,
        context: Context,
        imageView: ImageView,
        gifFile: File,
        border: ImageBorder,
        densityScale: Float
    ) {
        // decodeStream returns null for data it cannot decode, which becomes a DownloadException
        // for the caller.
        val frame = gifFile.inputStream().use { BitmapFactory.decodeStream(it) } ?: throw DownloadException("Gif decode failure")
        loadImage(context, sdkInstance, imageView, frame, border, densityScale, true)
    }
}
