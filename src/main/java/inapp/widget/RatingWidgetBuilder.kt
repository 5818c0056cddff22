/*
 * Builds an interactive rating bar from a rating widget. It uses the standard bar for the RATING
 * view type and the icon-based custom bar for any other type. Both paths set the star count, step
 * size and pixel size, then share the layout, margin, gravity, border and background steps. Only
 * the custom bar gets a change listener. On a change, the icon for the chosen rating adds its
 * actions to a copy of the widget's rating-change action, and the action renderer receives the
 * result along with the current activity.
 */
package inapp.widget

import inapp.evaluator.WidgetActionRenderer
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar
import com.moengage.inapp.internal.ActivityLookup
import com.moengage.inapp.internal.widgets.ratingbar.BaseRatingBar
import com.moengage.inapp.internal.widgets.ratingbar.MoECustomRatingBar
import com.moengage.inapp.internal.widgets.ratingbar.MoERatingBar
import core.model.Dimensions
import inapp.layout.DimensionUtils
import inapp.model.Widget
import inapp.model.WidgetBuilderMeta
import inapp.model.enums.Orientation
import enums.RatingType
import types.WidgetType
import rating.CustomRatingComponent
import style.BaseViewStyle
import style.CustomRatingStyle
import style.RatingStyle
import inapp.view.ViewUtils

/**
 * Creates views for rating bar widgets.
 */
internal class RatingWidgetBuilder(
    widgetBuilderMeta: WidgetBuilderMeta,
    private val viewType: WidgetType,
    private val inAppView: View
) : BaseWidgetBuilder(widgetBuilderMeta) {
    private val logTag = "InApp_8.8.1_RatingWidget"

    /**
     * Each branch casts the component's style to the type its bar needs, so a style that doesn't
     * match the view type throws ClassCastException out of this method. Either bar is returned
     * typed only as View.
     */
    fun create(widget: Widget, parentOrientation: Orientation, toExclude: Dimensions): View {
        meta.sdkInstance.logger.d { "$logTag create() : Will create rating widget: $widget, viewType: $viewType" }
        val ratingBar: BaseRatingBar
        val baseViewStyle: BaseViewStyle
        val campaignDimens: Dimensions

        if (viewType == WidgetType.RATING) {
            ratingBar = MoERatingBar(meta.context)
            val ratingStyle = widget.component.style as RatingStyle
            baseViewStyle = ratingStyle
            ratingBar.setNumStars(baseViewStyle.numberOfStars)

            // Half steps let the bar hold values such as 3.5. Otherwise ratings move in whole
            // stars.
            if (ratingStyle.isHalfStepAllowed) {
                ratingBar.setStepSize(0.5f)
            } else {
                ratingBar.setStepSize(1f)
            }
            ratingBar.setColor(ViewUtils.getColor(ratingStyle.color))
            // Width comes from the style scaled to the device. Height is the style height times
            // the density scale, truncated to whole pixels: for example, 40 × 2.5 gives 100 px.
            campaignDimens = Dimensions(
                DimensionUtils.getDimensions(meta.viewCreationMeta.deviceDimensions, baseViewStyle).width,
                (baseViewStyle.height * meta.densityScale).toInt()
            )
        } else {
            ratingBar = MoECustomRatingBar(meta.context, RatingType.STAR)
            val ratingStyle = widget.component.style as CustomRatingStyle
            baseViewStyle = ratingStyle
            ratingBar.setNumStars(baseViewStyle.numberOfStars)
            // Whole steps keep every rating an integer, which matches the integer keys
            // onRatingChanged uses to find an icon.
            ratingBar.setStepSize(1f)
            ratingBar.setRatingIcons((widget.component as CustomRatingComponent).ratingIcons)

            campaignDimens = Dimensions(
                DimensionUtils.getDimensions(meta.viewCreationMeta.deviceDimensions, baseViewStyle).width,
                (baseViewStyle.height * meta.densityScale).toInt()
            )
            // Only the custom bar gets a listener. The standard bar built in the other branch
            // reports no rating changes from this class.
            setRatingChangeListener(ratingBar, widget)
        }

        // Turning indicator mode off lets the user change the rating by touch.
        ratingBar.setIsIndicator(false)

        // Non-intrusive templates narrow the bar by the width the caller asks to leave free: for
        // example, 300 px minus 40 px leaves 260 px.
        if (meta.payload.templateType == "NON_INTRUSIVE") {
            campaignDimens.width -= toExclude.width
        }

        meta.sdkInstance.logger.d { "$logTag create() : Campaign dimensions: $campaignDimens" }
        val layoutParams = LinearLayout.LayoutParams(campaignDimens.width, campaignDimens.height)
        ViewUtils.setLayoutGravity(layoutParams, parentOrientation, baseViewStyle)

        val margin = DimensionUtils.getMargin(meta.viewCreationMeta.deviceDimensions, baseViewStyle.margin)
        layoutParams.setMargins(margin.left, margin.top, margin.right, margin.bottom)
        ratingBar.setLayoutParams(layoutParams)

        val backgroundDrawable = GradientDrawable()
        // Without a border the empty drawable is still set, so the bar's background is always
        // replaced.
        if (baseViewStyle.border != null) {
            ViewUtils.setBorder(
                baseViewStyle.border,
                backgroundDrawable,
                meta.densityScale
            )
        }
        ViewUtils.setBackground(ratingBar, backgroundDrawable)
        meta.sdkInstance.logger.d { "$logTag create() : widget: $widget creation completed" }
        return ratingBar
    }

    /**
     * The listener captures the widget so that every later change can reach its actions and icons
     * through onRatingChanged.
     */
    private fun setRatingChangeListener(customRatingBar: MoECustomRatingBar, widget: Widget) {
        meta.sdkInstance.logger.d { "$logTag setOnCustomRatingBarChangeListener() : " }
        customRatingBar.setOnRatingBarChangeListener { ratingBar, rating, fromUser ->
            onRatingChanged(widget, ratingBar, rating, fromUser)
        }
        meta.sdkInstance.logger.d { "$logTag setOnCustomRatingBarChangeListener() : completed" }
    }

    /**
     * Every failure is caught and logged, so an error while building or rendering the action never
     * escapes into the rating bar's callback. Each early return logs why nothing was rendered.
     */
    private fun onRatingChanged(widget: Widget, ratingBar: RatingBar, rating: Float, fromUser: Boolean) {
        try {
            meta.sdkInstance.logger.d { "$logTag setOnCustomRatingBarChangeListener() : onRatingChanged() : rating: $rating" }
            // Returns without rendering anything if the widget has no rating-change action. A copy
            // takes this rating's icon actions, so those of earlier ratings don't pile up.
            val action = ViewUtils.getRatingChangeAction(widget.actions)?.let { it.copy(actions = it.actions.toMutableList()) } ?: run {
                meta.sdkInstance.logger.d { "$logTag setOnCustomRatingBarChangeListener() onRatingChanged() : rating change action is null." }
                return
            }

            (widget.component as CustomRatingComponent).ratingIcons[rating.toInt()]?.let {
                // The icon is keyed by the integer part of the rating: for example, 3.0f looks up
                // key 3. That icon's actions are appended to the copied list, and a missing icon
                // stops the rendering.
                ViewUtils.addActions(action.actions, it.actions)
            } ?: run {
                meta.sdkInstance.logger.d(1) { "$logTag setOnCustomRatingBarChangeListener() : Couldn't find rating icon for rating $rating" }
                return
            }

            // Rendering needs a current activity. If there is none, this rating change is dropped
            // after logging.
            val activity = ActivityLookup.getCurrentActivity() ?: run {
                meta.sdkInstance.logger.d { "$logTag addAction() : Activity is null, Returning" }
                return
            }

            // Hands the merged action to the renderer together with the in-app view and the
            // campaign payload.
            WidgetActionRenderer(activity, meta.sdkInstance).onActionPerformed(inAppView, action, meta.payload)
        } catch (e: Throwable) {
            meta.sdkInstance.logger.d(1, e) { " $logTag setOnCustomRatingBarChangeListener() : " }
        }
    }
}
