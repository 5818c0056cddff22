// Stand-in for MoEngage in-app's star rating bar (see BaseRatingBar).
package com.moengage.inapp.internal.widgets.ratingbar

import android.content.Context
import android.content.res.ColorStateList

class MoERatingBar(context: Context) : BaseRatingBar(context) {
    /** The colour of the chosen stars. */
    fun setColor(color: Int) {
        progressTintList = ColorStateList.valueOf(color)
    }
}
