/*
 * Builds the Android view for one in-app widget by choosing a type-specific builder from the
 * widget type, then applies the setup every widget shares: view id, clickability, actions and
 * focusability. createWidget is the entry point. It calls addActionToWidget, which attaches
 * content actions and, for focusable views only, a focus listener. That listener routes each
 * change through onFocusChange to the shared focus helpers. widgetBuilderMeta supplies the SDK
 * instance used for logging, along with the context and listener passed on to those helpers.
 */
package inapp.widget

import android.view.View
import android.widget.RelativeLayout
import core.model.Dimensions
import exceptions.MediaLoadException
import exceptions.ViewBuildException
import exceptions.WidgetBuildException
import java.io.IOException
import inapp.model.Widget
import inapp.model.WidgetBuilderMeta
import inapp.model.enums.Orientation
import types.WidgetType
import ui.addAction
import ui.onFocusChanged
import ui.onFocusGained
import ui.setActions

internal class WidgetBuilder(private val widgetBuilderMeta: WidgetBuilderMeta) {

    private val tag = "InApp_8.8.1_WidgetBuilder"

    @Throws(WidgetBuildException::class, ViewBuildException::class, MediaLoadException::class, IOException::class)
    fun createWidget(
        widget: Widget,
        parentOrientation: Orientation,
        primaryContainer: RelativeLayout,
        toExclude: Dimensions,
        inAppView: View,
        updateStartFocusView: (View) -> Unit
    ): View {
        widgetBuilderMeta.sdkInstance.logger.d(msg = { "$tag createWidget() : Creating widget:$widget" })
        widgetBuilderMeta.sdkInstance.logger.d(msg = { "$tag createWidget() : toExclude: $toExclude" })
        // This when is an expression with no else branch, so it has to cover every WidgetType.
        // TEXT and FEEDBACK_TEXT share one builder, and the two rating types share one builder
        // that is told which kind to build.
        val view: View = when (widget.type) {
            WidgetType.IMAGE -> ImageWidgetBuilder(widgetBuilderMeta, primaryContainer)
                .createView(widget, parentOrientation, toExclude)

            // Only the text and button builders receive updateStartFocusView.
            WidgetType.TEXT, WidgetType.FEEDBACK_TEXT -> TextWidgetBuilder(widgetBuilderMeta, updateStartFocusView)
                .create(widget, parentOrientation, toExclude)

            WidgetType.BUTTON -> ButtonWidgetBuilder(widgetBuilderMeta, updateStartFocusView)
                .createView(widget, parentOrientation, toExclude)

            WidgetType.VIDEO -> VideoWidgetBuilder(widgetBuilderMeta, primaryContainer)
                .create(widget, parentOrientation, toExclude)

            WidgetType.RATING -> RatingWidgetBuilder(widgetBuilderMeta, WidgetType.RATING, inAppView)
                .create(widget, parentOrientation, toExclude)

            WidgetType.CUSTOM_RATING -> RatingWidgetBuilder(widgetBuilderMeta, WidgetType.CUSTOM_RATING, inAppView)
                .create(widget, parentOrientation, toExclude)

            WidgetType.CLOSE_BUTTON -> CloseButtonWidgetBuilder(widgetBuilderMeta)
                .createView(widget, parentOrientation, toExclude)
        }
        // The widget id is offset to form the view id. For example, widget id 5 becomes view id
        // 30005.
        view.id = widget.id + 30000
        view.isClickable = true

        setActions(widgetBuilderMeta.sdkInstance, view, widget.actions)

        // The behaviour style makes the view focusable in both normal and touch mode, or in
        // neither.
        val isFocusable = widget.style.behaviour.isFocusable()
        view.isFocusable = isFocusable
        view.isFocusableInTouchMode = isFocusable
        // This call has to come after isFocusable is set, because addActionToWidget reads
        // view.isFocusable to decide whether to attach a focus listener.
        addActionToWidget(view, widget, inAppView)
        return view
    }

    private fun addActionToWidget(view: View, widget: Widget, inApp: View) {
        widgetBuilderMeta.sdkInstance.logger.d(msg = { "$tag addActionToWidget() : adding action to inAppWidget:$widget" })
        addAction(widgetBuilderMeta.sdkInstance, view, widget.content, inApp, widgetBuilderMeta.listener)
        // Views that are not focusable get no focus listener, so onFocusChange never runs for
        // them.
        if (view.isFocusable) {
            widgetBuilderMeta.sdkInstance.logger.d(msg = { "$tag addActionToWidget() : adding focus change listener" })
            view.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                onFocusChange(inApp, widget, v, hasFocus)
            }
        }
    }

    private fun onFocusChange(inApp: View, inAppWidget: Widget, v: View, hasFocus: Boolean) {
        // Any Throwable is caught and logged here, so a failure in focus handling does not escape
        // the view's focus callback.
        try {
            widgetBuilderMeta.sdkInstance.logger.d(msg = { "$tag onFocusChange() : hasFocus: $hasFocus" })

            if (hasFocus) {
                onFocusGained(
                    widgetBuilderMeta.context,
                    widgetBuilderMeta.sdkInstance,
                    v,
                    inApp,
                    widgetBuilderMeta.listener
                )
            }
            // onFocusChanged runs on both gaining and losing focus. onFocusGained runs only on
            // gain, and always before it.
            onFocusChanged(widgetBuilderMeta.sdkInstance, v, inAppWidget, hasFocus)
        } catch (throwable: Throwable) {
            widgetBuilderMeta.sdkInstance.logger.d(1, throwable, msg = { "$tag onFocusChange() :" })
        }
    }
}
