// Stand-in for MoEngage in-app's activity lookup (com.moengage.inapp.internal.d_2, minified):
// the foreground activity's name.
package com.moengage.inapp.internal

internal class d_2 {
    companion object a {
        fun i(): String = InAppHelper.getCurrentActivityName() ?: ""
    }
}
