package inapp.evaluator

import android.content.Context
import android.content.res.Configuration
import appconfig.ScreenOrientation
import model.CampaignPayload
import org.json.JSONArray
import java.util.Locale

internal object OrientationUtils {

    /** Configuration.ORIENTATION_PORTRAIT (1) or ORIENTATION_LANDSCAPE (2). */
    fun getCurrentOrientation(context: Context): Int = context.resources.configuration.orientation

    fun isOrientationSupported(currentOrientation: Int, supportedOrientations: Set<ScreenOrientation>): Boolean {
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
}
