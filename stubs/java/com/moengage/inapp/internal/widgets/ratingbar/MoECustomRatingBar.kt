// Stand-in for MoEngage in-app's icon rating bar (see BaseRatingBar): a chosen step that has an
// icon of its own is filled in the icon colour, one without stays grey.
package com.moengage.inapp.internal.widgets.ratingbar

import android.content.Context
import android.graphics.Color
import enums.RatingType
import rating.RatingIcon

class MoECustomRatingBar(context: Context, ratingType: RatingType) : BaseRatingBar(context) {
    private var ratingIcons: Map<Int, RatingIcon> = emptyMap()

    fun setRatingIcons(ratingIcons: Map<Int, RatingIcon>) {
        this.ratingIcons = ratingIcons
    }

    override fun chosenColor(step: Int): Int = if (ratingIcons.containsKey(step)) ICON_COLOR else Color.LTGRAY

    private companion object {
        val ICON_COLOR = Color.rgb(0xFF, 0x6D, 0x00)
    }
}
