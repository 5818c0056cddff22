/*
 * Carries out a widget's action on the campaign's view or activity, dispatching on the action's
 * class.
 */
package inapp.evaluator

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import inapp.model.Action
import inapp.model.DismissAction
import inapp.model.NavigationAction
import inapp.model.RatingChangeAction
import model.CampaignPayload
import sdk.SdkInstance

/** Performs a widget's action in the activity that shows the campaign. */
internal class WidgetActionRenderer(private val activity: Activity, private val sdkInstance: SdkInstance) {
    private val tag = "InApp_8.8.1_WidgetActionRenderer"

    fun onActionPerformed(inAppView: View, action: Action, payload: CampaignPayload) {
        sdkInstance.logger.d { "$tag onActionPerformed() : campaign ${payload.campaignId}, action ${action.javaClass.simpleName}" }
        // Dismiss removes the view only when its parent is a ViewGroup. Navigation opens the URL
        // with ACTION_VIEW, which throws ActivityNotFoundException when no app handles it. A
        // rating change runs its nested actions in list order through this same method. Any other
        // Action does nothing.
        when (action) {
            is DismissAction -> (inAppView.parent as? ViewGroup)?.removeView(inAppView)
            is NavigationAction -> activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(action.url)))
            is RatingChangeAction -> action.actions.forEach { onActionPerformed(inAppView, it, payload) }
        }
    }
}
