// Stand-in for MoEngage in-app's rating bars (com.moengage.inapp.internal.widgets.ratingbar, an
// AAR of the vendor): the platform RatingBar (steps, touch, listener) drawing numStars plain
// placeholder icons across its width, grey, filled up to the rating in the bar's chosen colour.
package com.moengage.inapp.internal.widgets.ratingbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.widget.RatingBar
import com.elbetra.R

open class BaseRatingBar(context: Context) : RatingBar(context) {
    private val icon = context.getDrawable(R.drawable.inapp_rating_star)!!.mutate()

    /** The colour a chosen step is filled with. */
    protected open fun chosenColor(step: Int): Int = progressTintList?.defaultColor ?: Color.DKGRAY

    override fun onDraw(canvas: Canvas) {
        val slot = (width - paddingLeft - paddingRight) / numStars.coerceAtLeast(1)
        val size = minOf(slot, height - paddingTop - paddingBottom)
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2
        for (step in 1..numStars) {
            val left = paddingLeft + (step - 1) * slot + (slot - size) / 2
            icon.setBounds(left, top, left + size, top + size)
            icon.setTint(Color.LTGRAY)
            icon.draw(canvas)
            val filled = (rating - (step - 1)).coerceIn(0f, 1f)
            if (filled > 0f) {
                canvas.save()
                canvas.clipRect(left.toFloat(), top.toFloat(), left + size * filled, (top + size).toFloat())
                icon.setTint(chosenColor(step))
                icon.draw(canvas)
                canvas.restore()
            }
        }
    }
}
