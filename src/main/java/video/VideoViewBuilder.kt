/*
 * Builds the widget's view, failing when the widget has no URL. It takes the size from the device
 * dimensions and the widget's style, then narrows the width by the excluded width. It sets
 * LinearLayout params with gravity chosen for the parent orientation.
 */
package video

import android.net.Uri
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.VideoView
import core.model.Dimensions
import exceptions.MediaLoadException
import inapp.layout.DimensionUtils
import inapp.model.Widget
import inapp.model.WidgetBuilderMeta
import inapp.model.enums.Orientation
import inapp.view.ViewUtils

/** Makes a video widget's view: a VideoView of the widget's URL, sized by its style. */
internal class VideoViewBuilder(private val meta: WidgetBuilderMeta, private val widget: Widget) {
    private val tag = "InApp_8.8.1_VideoViewBuilder"

    fun createVideoView(parentOrientation: Orientation, primaryContainer: RelativeLayout, toExclude: Dimensions): View {
        // A null content fails the build with MediaLoadException instead of creating a view
        // without a source.
        val url = widget.component.content ?: throw MediaLoadException("Video widget ${widget.id} has no URL")
        val dimensions = DimensionUtils.getDimensions(meta.viewCreationMeta.deviceDimensions, widget.component.style)
        // The width is reduced in place on the computed dimensions, for example 1000 minus 100
        // gives 900; the height is unchanged.
        dimensions.width -= toExclude.width
        meta.sdkInstance.logger.d { "$tag createVideoView() : $url, $dimensions, in ${primaryContainer.id}" }
        val videoView = VideoView(meta.context)
        // setVideoURI only sets the source; playback does not start here.
        videoView.setVideoURI(Uri.parse(url))
        val layoutParams = LinearLayout.LayoutParams(dimensions.width, dimensions.height)
        ViewUtils.setLayoutGravity(layoutParams, parentOrientation, widget.component.style)
        videoView.layoutParams = layoutParams
        return videoView
    }
}
