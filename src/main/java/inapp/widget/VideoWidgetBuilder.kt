/*
 * Hands video widget creation to a new VideoViewBuilder, passing the parent orientation, primary
 * container and excluded dimensions. The view that builder returns is given back unchanged, with
 * no styling added in this class.
 */
package inapp.widget

import android.view.View
import android.widget.RelativeLayout
import core.model.Dimensions
import inapp.model.Widget
import inapp.model.WidgetBuilderMeta
import inapp.model.enums.Orientation
import video.VideoViewBuilder

/**
 * Creates views for video widgets.
 */
internal class VideoWidgetBuilder(
    widgetBuilderMeta: WidgetBuilderMeta,
    private val primaryContainer: RelativeLayout,
) : BaseWidgetBuilder(widgetBuilderMeta) {

    private val logTag = "InApp_8.8.1_VideoWidget"

    fun create(widget: Widget, parentOrientation: Orientation, toExclude: Dimensions): View {
        meta.sdkInstance.logger.d { "$logTag create(): will create video view" }
        return VideoViewBuilder(meta, widget)
            .createVideoView(parentOrientation, primaryContainer, toExclude)
    }
}
