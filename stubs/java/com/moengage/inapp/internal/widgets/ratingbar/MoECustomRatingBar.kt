// Stand-in for MoEngage in-app's icon rating bar (see BaseRatingBar): one placeholder icon per
// step, coloured up to the rating and grey after it.
package com.moengage.inapp.internal.widgets.ratingbar

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import com.elbetra.R
import enums.RatingType
import rating.RatingIcon

class MoECustomRatingBar(context: Context, private val ratingType: RatingType) : BaseRatingBar(context) {
    private var ratingIcons: Map<Int, RatingIcon> = emptyMap()
    private val icon = when (ratingType) {
        RatingType.STAR -> context.getDrawable(R.drawable.inapp_rating_star)!!.mutate()
    }

    fun setRatingIcons(ratingIcons: Map<Int, RatingIcon>) {
        this.ratingIcons = ratingIcons
    }

    override fun onDraw(canvas: Canvas) {
        val slot = (width - paddingLeft - paddingRight) / numStars.coerceAtLeast(1)
        val size = minOf(slot, height - paddingTop - paddingBottom)
        val top = paddingTop + (height - paddingTop - paddingBottom - size) / 2
        for (step in 1..numStars) {
            val left = paddingLeft + (step - 1) * slot + (slot - size) / 2
            icon.setBounds(left, top, left + size, top + size)
            // A step with an icon of its own is drawn in the icon colour once chosen, else grey.
            icon.setTint(if (step <= rating && ratingIcons.containsKey(step)) ICON_COLOR else Color.LTGRAY)
            icon.draw(canvas)
        }
    }

    private companion object {
        val ICON_COLOR = Color.rgb(0xFF, 0xA0, 0x00)
    }
}
