/*
 * Helpers the widget builders use to turn style values into Android view settings. They map
 * colours through parseColor and alignments into Gravity flags, and set cross-axis layout gravity
 * from the parent's orientation. They also build GradientDrawable backgrounds with dp-scaled
 * borders, scale bitmaps, and find or merge rating-change actions.
 */
package inapp.view

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import core.model.Dimensions
import inapp.model.Action
import inapp.model.RatingChangeAction
import inapp.model.enums.Orientation
import inapp.model.style.ButtonStyle
import inapp.model.style.ImageStyle
import model.Border
import sdk.SdkInstance
import style.Alignment
import style.BaseViewStyle
import style.TextStyle
import ui.parseColor

/** Colours, gravities, layout, backgrounds and actions of the in-app widgets' views. */
internal object ViewUtils {
    private const val TAG = "InApp_8.8.1_ViewUtils"

    /** The colour of a text's or a button's font. */
    fun getTextColor(sdkInstance: SdkInstance, style: BaseViewStyle): Int {
        // Only text and button styles carry a font; for any other style, or a font without a
        // colour, the result is black.
        val font = when (style) {
            is TextStyle -> style.font
            is ButtonStyle -> style.textStyle
            else -> null
        }
        sdkInstance.logger.d { "$TAG getTextColor() : ${font?.color}" }
        return font?.color?.let { getColor(it) } ?: Color.BLACK
    }

    fun getColor(color: String): Int = color.parseColor()

    /** The gravity of text in its view for an alignment; null for none or a vertical one. */
    fun getTextGravity(alignment: Alignment?): Int? = when (alignment) {
        Alignment.LEFT -> Gravity.START
        Alignment.RIGHT -> Gravity.END
        Alignment.CENTER -> Gravity.CENTER
        else -> null
    }

    /**
     * Vertical alignments are handled here and the rest fall through to the horizontal mapping, so
     * TOP gives Gravity.TOP while getTextGravity(TOP) gives null.
     */
    fun getGravity(alignment: Alignment?): Int? = when (alignment) {
        Alignment.TOP -> Gravity.TOP
        Alignment.BOTTOM -> Gravity.BOTTOM
        else -> getTextGravity(alignment)
    }

    /** Centres a widget across its parent's direction: horizontally in a column, vertically in a row. */
    fun setLayoutGravity(layoutParams: LinearLayout.LayoutParams, parentOrientation: Orientation, style: BaseViewStyle) {
        layoutParams.gravity = crossGravity(parentOrientation)
    }

    fun setButtonLayout(layoutParams: LinearLayout.LayoutParams, parentOrientation: Orientation, style: ButtonStyle) {
        layoutParams.gravity = crossGravity(parentOrientation)
    }

    fun setImageLayout(layoutParams: FrameLayout.LayoutParams, parentOrientation: Orientation, style: ImageStyle) {
        layoutParams.gravity = crossGravity(parentOrientation)
    }

    /**
     * Shared by the three layout setters: a VERTICAL parent stacks widgets, so they centre
     * horizontally, and a HORIZONTAL one centres them vertically.
     */
    private fun crossGravity(parentOrientation: Orientation): Int =
        if (parentOrientation == Orientation.VERTICAL) Gravity.CENTER_HORIZONTAL else Gravity.CENTER_VERTICAL

    /** Rounds and strokes the drawable; radius and width are dp, scaled to pixels. */
    fun setBorder(border: Border, drawable: GradientDrawable, densityScale: Float) {
        border.radius?.let { drawable.cornerRadius = (it * densityScale).toFloat() }
        // Without a width no stroke is set, though a radius may already be applied. A width of 2
        // at density 2.75 gives 5.5, truncated to a 5 px stroke, drawn transparent when no colour
        // is given.
        val width = border.width ?: return
        drawable.setStroke((width * densityScale).toInt(), border.color?.let { getColor(it) } ?: Color.TRANSPARENT)
    }

    fun setBackground(view: View, drawable: Drawable) {
        view.background = drawable
    }

    /** A button's background: its colour inside its border. */
    fun getBackgroundDrawable(sdkInstance: SdkInstance, densityScale: Float, style: ButtonStyle): GradientDrawable {
        val drawable = GradientDrawable()
        // Colour first, then border, on a fresh drawable; with neither, the drawable stays empty.
        style.background?.color?.let { drawable.setColor(getColor(it)) }
        style.border?.let { setBorder(it, drawable, densityScale) }
        sdkInstance.logger.d { "$TAG getBackgroundDrawable() : ${style.background?.color}, border ${style.border}" }
        return drawable
    }

    /**
     * The result has exactly the given width and height; filtering is on to smooth the scaled
     * pixels.
     */
    fun scaleBitmap(bitmap: Bitmap, dimensions: Dimensions): Bitmap =
        Bitmap.createScaledBitmap(bitmap, dimensions.width, dimensions.height, true)

    /**
     * Only the first RatingChangeAction counts; null when the list has none.
     */
    fun getRatingChangeAction(actions: List<Action>): RatingChangeAction? =
        actions.firstOrNull { it is RatingChangeAction } as RatingChangeAction?

    fun addActions(to: MutableList<Action>, actions: List<Action>) {
        // Appends in order and keeps duplicates.
        to.addAll(actions)
    }
}
