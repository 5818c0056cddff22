/*
 * Builds single in-app widgets with WidgetBuilder inside a Robolectric activity and checks the
 * views that come out. Each view is made from one Widget and added to a vertical LinearLayout,
 * which sits inside a RelativeLayout set as the activity's content. Media is served by a local
 * server. Widths follow the style's percent of 1080 px, heights the percent of 1920 px, and fixed
 * sizes are dp times 2. The widget listener hands each action to a WidgetActionRenderer, so a
 * click either starts an activity, which the shadow records, or detaches the in-app layout. The
 * last test checks the cache keys of the rounded-border image transformation.
 */
package inapp.widget

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.VideoView
import app.data.DataCenter
import appconfig.ScreenOrientation
import com.moengage.inapp.internal.widgets.ratingbar.MoECustomRatingBar
import com.moengage.inapp.internal.widgets.ratingbar.MoERatingBar
import core.model.Dimensions
import inapp.evaluator.WidgetActionRenderer
import inapp.exceptions.DownloadException
import inapp.listeners.WidgetListener
import inapp.model.Action
import inapp.model.CampaignDisplayMeta
import inapp.model.DismissAction
import inapp.model.NavigationAction
import inapp.model.RatingChangeAction
import inapp.model.Spacing
import inapp.model.ViewCreationMeta
import inapp.model.Widget
import inapp.model.WidgetBuilderMeta
import inapp.model.WidgetComponent
import inapp.model.enums.Orientation
import inapp.model.style.ButtonStyle
import inapp.model.style.ContainerStyle
import inapp.model.style.ImageStyle
import java.security.MessageDigest
import lifecycle.ActivityTracker
import model.Border
import model.NativeCampaignPayload
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rating.CustomRatingComponent
import rating.RatingIcon
import remoteconfig.SdkConfigProvider
import sdk.SdkInstance
import sdk.initialisation.InitConfig
import standin.InAppMediaServer
import style.Alignment
import style.Background
import style.BaseViewStyle
import style.CustomRatingStyle
import style.Font
import style.RatingStyle
import style.TextStyle
import style.Visibility
import types.InAppType
import types.WidgetType

/** The widgets of one campaign payload, built as the campaign view builds them (1080 x 1920 px, density 2). */
@RunWith(RobolectricTestRunner::class)
class WidgetBuilderTest {
    /**
     * Started in setUp and stopped in tearDown, so every test gets its own base URL.
     */
    private val server = InAppMediaServer()
    private lateinit var baseUrl: String
    private lateinit var activity: Activity
    private lateinit var inApp: LinearLayout
    private lateinit var primary: RelativeLayout
    private lateinit var meta: WidgetBuilderMeta
    private val none = Spacing(0, 0, 0, 0)

    @Before
    fun setUp() {
        baseUrl = server.start(0)
        val app = RuntimeEnvironment.getApplication()
        // Registered before the activity below is built.
        ActivityTracker.setup(app)
        // An instance built directly rather than through MoEngageSdk.initialize, so no network or
        // task queue is involved.
        val sdk = SdkInstance(model.InstanceMeta("WIDGETS", false, false), InitConfig(DataCenter.DATA_CENTER_1), SdkConfigProvider.create())
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        primary = RelativeLayout(activity)
        inApp = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        // primary is the in-app layout's parent; the close-button test checks that a dismiss
        // removes inApp from it.
        primary.addView(inApp)
        activity.setContentView(primary)
        val payload = NativeCampaignPayload("C-7", "Rate us", "POP_UP", InAppType.NATIVE, setOf(ScreenOrientation.BOTH), null, 0, null, null)
        // Every action goes to a fresh WidgetActionRenderer together with the payload; focus
        // changes are ignored.
        val listener = object : WidgetListener {
            override fun onActions(inAppView: View, widgetView: View, actions: List<Action>) =
                actions.forEach { WidgetActionRenderer(activity, sdk).onActionPerformed(inAppView, it, payload) }

            override fun onFocusGained(inAppView: View, widgetView: View) = Unit
        }
        val container = CampaignDisplayMeta("C-7", "POP_UP", ContainerStyle(100.0, 80.0, none, null))
        // The 2f is the density the expected sizes are computed with.
        meta = WidgetBuilderMeta(activity, sdk, ViewCreationMeta(Dimensions(1080, 1920), 60), payload, container, 2f, listener)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The empty trailing lambda and the zero dimensions are what every test passes. Adding the
     * view to inApp gives it the LinearLayout parent that the layout-param checks expect.
     */
    private fun build(widget: Widget): View =
        WidgetBuilder(meta).createWidget(widget, Orientation.VERTICAL, primary, Dimensions(0, 0), inApp) {}.also { inApp.addView(it) }

    /**
     * Each nextStartedActivity call consumes one recorded intent and gives null once none are
     * left, which ends the sequence; a second call sees only later starts.
     */
    private fun startedUrls(): List<String> =
        generateSequence { shadowOf(activity).nextStartedActivity }.map { it.dataString!! }.toList()

    @Test
    fun textWidgetTakesTextFontColoursSizeAndMarginFromThePayload() {
        val style = TextStyle(
            10.0, 80.0, Font("sans", 18f, "#212121"), Spacing(2, 1, 2, 1), Spacing(1, 1, 1, 1),
            Background("#FFF3E0"), Border(4.0, 1.0, "#FF6F00"), Alignment.LEFT, Visibility.VISIBLE, 2, null
        )
        val view = build(Widget(1, WidgetType.TEXT, WidgetComponent("Enjoying the app?", style), emptyList())) as TextView

        // Widget id 1 gives view id 30001.
        assertEquals(30001, view.id)
        assertEquals("Enjoying the app?", view.text.toString())
        // textSize is in pixels; dividing by scaledDensity brings it back to the 18 sp of the
        // font.
        assertEquals(18f, view.textSize / activity.resources.displayMetrics.scaledDensity, 0.01f)
        assertEquals(0xFF212121.toInt(), view.currentTextColor)
        assertEquals(0xFFFFF3E0.toInt(), (view.background as GradientDrawable).color!!.defaultColor)
        val params = view.layoutParams as LinearLayout.LayoutParams
        assertEquals(864, params.width) // 80% of 1080
        assertEquals(LinearLayout.LayoutParams.WRAP_CONTENT, params.height)
        // The first Spacing is the margin: 2% of 1080 is 21.6, truncated to 21; 1% of 1920 is
        // 19.2, truncated to 19.
        assertEquals(listOf(21, 19, 21, 19), listOf(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin))
        // maxLines comes from the style's 2.
        assertEquals(2, view.maxLines)
    }

    @Test
    fun buttonGetsItsColoursAndSizeAndNavigatesWhenClicked() {
        val style = ButtonStyle(
            5.0, 60.0, Font("", 16f, "#FFFFFF"), none, Spacing(2, 1, 2, 1), Background("#1E88E5"), null, 40, null, null
        )
        val link = NavigationAction("https://example.com/rate")
        val view = build(Widget(2, WidgetType.BUTTON, WidgetComponent("Rate now", style), listOf(link))) as Button

        assertEquals("Rate now", view.text.toString())
        assertEquals(0xFFFFFFFF.toInt(), view.currentTextColor)
        assertEquals(0xFF1E88E5.toInt(), (view.background as GradientDrawable).color!!.defaultColor)
        assertEquals(648, view.layoutParams.width) // 60% of 1080
        assertEquals(96, view.layoutParams.height) // 5% of 1920, above the 40dp minimum
        // The click runs the NavigationAction through the listener and renderer, which start an
        // activity with the URL as its data.
        view.performClick()
        assertEquals(listOf("https://example.com/rate"), startedUrls())
    }

    @Test
    fun buttonStyleHeightBelowTheMinimumIsRaisedToIt() {
        // The minimum is converted with the display's own density, not with the 2f in meta.
        val density = activity.resources.displayMetrics.density
        val style = ButtonStyle(1.0, 60.0, Font("", 16f, "#FFFFFF"), none, none, null, null, 24, null, null)
        val view = build(Widget(3, WidgetType.BUTTON, WidgetComponent("OK", style), emptyList()))

        // 1% of 1920 is 19 px; the button's own measured height is above the 24dp minimum.
        assertEquals((24 * density).toInt(), view.layoutParams.height)
    }

    @Test
    fun imageIsDownloadedFromThePayloadUrlAndSizedToItsStyle() {
        // Height 0 with width 50%: the width is 540 px, and the height follows the image's aspect
        // ratio, giving 270 px. The top margin is 1% of 1920, which is 19 px.
        val style = ImageStyle(0.0, 50.0, Spacing(0, 1, 0, 1), none, Border(8.0, 2.0, "#000000"))
        val view = build(Widget(4, WidgetType.IMAGE, WidgetComponent("$baseUrl/images/400x200/43a047.png", style), emptyList())) as ImageView

        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(540, params.width) // 50% of 1080
        assertEquals(270, params.height) // the image's 2:1
        assertEquals(19, params.topMargin)
        val bitmap = (view.drawable as BitmapDrawable).bitmap
        // The bitmap is scaled to the view's 540 x 270, not kept at the 400 x 200 that is served.
        assertEquals(listOf(540, 270), listOf(bitmap.width, bitmap.height))
    }

    @Test
    fun imageWhoseDownloadFailsIsNotBuilt() {
        val style = ImageStyle(0.0, 50.0, none, none, null)
        // A path the server does not serve makes createWidget throw DownloadException instead of
        // returning a view without an image.
        assertThrows(DownloadException::class.java) {
            build(Widget(6, WidgetType.IMAGE, WidgetComponent("$baseUrl/images/missing.png", style), emptyList()))
        }
    }

    @Test
    fun imageWithoutContentIsBuiltWithNothingLoaded() {
        // With null content nothing is downloaded, and the ImageView has no drawable.
        val view = build(Widget(5, WidgetType.IMAGE, WidgetComponent(null, ImageStyle(0.0, 50.0, none, none, null)), emptyList())) as ImageView
        assertNull(view.drawable)
    }

    @Test
    fun ratingBarHasTheStyleStarsStepAndColour() {
        // Rating heights are in dp (40 dp x 2 = 80 px), not a percent of the screen; the width is
        // 70% of 1080, which is 756 px.
        val style = RatingStyle(40.0, 70.0, none, null, "#FFC107", 5, true)
        val view = build(Widget(7, WidgetType.RATING, WidgetComponent(null, style), emptyList())) as MoERatingBar

        assertEquals(5, view.numStars)
        assertEquals(0.5f, view.stepSize, 0f)
        assertEquals(0xFFFFC107.toInt(), view.progressTintList!!.defaultColor)
        assertEquals(listOf(756, 80), listOf(view.layoutParams.width, view.layoutParams.height)) // 70%, 40dp x 2
    }

    @Test
    fun customRatingPerformsOnlyTheChosenIconsActions() {
        // Only ratings 1 and 5 have icons with actions.
        val icons = mapOf(
            1 to RatingIcon(listOf(NavigationAction("app://feedback"))),
            5 to RatingIcon(listOf(NavigationAction("app://store")))
        )
        val component = CustomRatingComponent(CustomRatingStyle(40.0, 70.0, none, null, 5), icons)
        // The action list starts empty and is checked again at the end.
        val actions = listOf<Action>(RatingChangeAction(mutableListOf()))
        val view = build(Widget(8, WidgetType.CUSTOM_RATING, component, actions)) as MoECustomRatingBar

        // Each rating change performs only the actions of that rating's icon; the URLs are sorted
        // because the test does not rely on their order.
        view.rating = 5f
        view.rating = 1f
        assertEquals(listOf("app://feedback", "app://store"), startedUrls().sorted())
        // The chosen icon's actions are not added to the widget's RatingChangeAction list.
        assertTrue((actions[0] as RatingChangeAction).actions.isEmpty())
    }

    @Test
    fun closeButtonShowsTheBundledIconAndDismissesTheInApp() {
        // The style has zero size, yet the button is 42 dp (84 px) with a 24 dp (48 px) icon, so
        // these sizes do not come from the style.
        val view = build(Widget(9, WidgetType.CLOSE_BUTTON, WidgetComponent(null, ImageStyle(0.0, 0.0, none, none, null)), listOf(DismissAction()))) as ImageView

        assertEquals(listOf(84, 84), listOf(view.layoutParams.width, view.layoutParams.height)) // 42dp x 2
        assertEquals(12, view.paddingLeft)
        assertEquals(48, (view.drawable as BitmapDrawable).bitmap.width) // 24dp x 2
        assertSame(primary, inApp.parent)
        // The DismissAction removes the in-app layout from primary.
        view.performClick()
        assertNull(inApp.parent)
    }

    @Test
    fun videoWidgetIsAVideoViewOfItsStyleWidth() {
        val view = build(Widget(10, WidgetType.VIDEO, WidgetComponent("$baseUrl/videos/intro.mp4", BaseViewStyle(20.0, 90.0)), emptyList()))

        assertTrue(view is VideoView)
        // 90% of 1080 is 972 px and 20% of 1920 is 384 px.
        assertEquals(listOf(972, 384), listOf(view.layoutParams.width, view.layoutParams.height))
    }

    @Test
    fun roundedBorderTransformationsDifferInTheCacheByBorderAndScale() {
        // The key is the SHA-256 digest of what the transformation writes into the digest; equal
        // transformations must give equal keys, while a different border radius or scale must not.
        fun key(t: RoundedBorderTransformation) = MessageDigest.getInstance("SHA-256").also { t.updateDiskCacheKey(it) }.digest().toList()
        val a = RoundedBorderTransformation(Border(8.0, 2.0, "#000000"), 2f)

        assertEquals(a, RoundedBorderTransformation(Border(8.0, 2.0, "#000000"), 2f))
        assertEquals(key(a), key(RoundedBorderTransformation(Border(8.0, 2.0, "#000000"), 2f)))
        assertNotEquals(key(a), key(RoundedBorderTransformation(Border(4.0, 2.0, "#000000"), 2f)))
        assertNotEquals(key(a), key(RoundedBorderTransformation(Border(8.0, 2.0, "#000000"), 3f)))
        assertFalse(a == RoundedBorderTransformation(null, 2f))
    }
}
