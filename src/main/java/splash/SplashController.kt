package splash

import android.app.Activity
import com.elbetra.R

/**
 * The activity starts in the splash theme (its window background is the splash screen); install
 * switches it to the app theme before the content is created.
 */
object SplashController {
    @JvmStatic
    fun install(activity: Activity) {
        activity.setTheme(R.style.AppTheme)
    }
}
