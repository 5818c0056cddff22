/*
 * Clips a bitmap to a rounded rectangle and strokes a colored border along its edge, with corner
 * radius and stroke width taken from a Border and multiplied by a scale factor. Glide calls
 * transform, which hands the work to drawRoundedBorder. equals, hashCode and the disk cache key
 * all combine border and scale, so images drawn with different borders or scales are cached as
 * separate entries.
 */
package inapp.widget

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest
import model.Border
import ui.parseColor

internal class RoundedBorderTransformation(private val border: Border?, private val scale: Float) :
    BitmapTransformation() {

    /**
     * The pool and the requested out size are not used, so the result is always the same size as
     * the source.
     */
    override fun transform(
        pool: BitmapPool, bitmap: Bitmap, outWidth: Int, outHeight: Int
    ): Bitmap = drawRoundedBorder(bitmap, border, scale)

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key is only as distinct as the string form of Border, since the border goes in
        // through its toString.
        messageDigest.update("$ID$border$scale".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is RoundedBorderTransformation && other.border == border && other.scale == scale

    override fun hashCode(): Int = ID.hashCode() * 31 + border.hashCode() * 31 + scale.hashCode()

    private fun drawRoundedBorder(source: Bitmap, border: Border?, scale: Float): Bitmap {
        val roundedBitmap = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(roundedBitmap)
        // A null border gives a radius and width of 0. For example, a radius of 8.0 at scale 2.0
        // gives 16px corners.
        val borderRadius = (border?.radius ?: 0.0) * scale
        val strokeWidth = (border?.width ?: 0.0) * scale
        val paint = Paint()
        val sourceRect = Rect(0, 0, source.width, source.height)
        val rectF = RectF(sourceRect)

        paint.apply {
            isAntiAlias = true
            color = Color.WHITE
            style = Paint.Style.FILL
        }

        canvas.apply {
            // Clearing to fully transparent keeps the pixels outside the rounded mask transparent
            // once the source is drawn.
            drawARGB(0, 0, 0, 0)
            drawRoundRect(rectF, borderRadius.toFloat(), borderRadius.toFloat(), paint)

            // SRC_IN keeps source pixels only where the white mask is already opaque, which cuts
            // the corners off the image.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

            drawBitmap(source, sourceRect, sourceRect, paint)
        }

        paint.apply {
            // With no border or no color the stroke is transparent. The stroke is centered on the
            // bitmap edge, so half of its width falls outside and is cut off.
            color = border?.color?.parseColor() ?: Color.TRANSPARENT
            style = Paint.Style.STROKE
            this.strokeWidth = strokeWidth.toFloat()
        }

        canvas.drawRoundRect(rectF, borderRadius.toFloat(), borderRadius.toFloat(), paint)

        return roundedBitmap
    }

    private companion object {
        const val ID = "inapp.widget.RoundedBorderTransformation"
    }
}
