// Stand-in for MoEngage in-app's rating bars (com.moengage.inapp.internal.widgets.ratingbar, an
// AAR of the vendor): the platform RatingBar, whose stars MoERatingBar tints and MoECustomRatingBar
// draws as plain placeholder icons.
package com.moengage.inapp.internal.widgets.ratingbar

import android.content.Context
import android.widget.RatingBar

open class BaseRatingBar(context: Context) : RatingBar(context)
