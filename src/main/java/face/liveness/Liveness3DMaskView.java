/*
 * Draws an overlay that paints everything outside an ellipse with backgroundColor, strokes the
 * ellipse outline, and draws two opposite arcs just inside it. Ellipse bounds are fractions of the
 * view size: ellipseXMin/ellipseXMax across the width, and ellipseYMax giving top (1 - yMax) and
 * bottom yMax of the height, so the ellipse stays vertically centred. animateEllipse and
 * playSweepAnimation drive ObjectAnimators that find the setters by property name, and the setters
 * that call postInvalidate trigger the redraws. onDraw must run drawMaskOval before drawArcs,
 * because the arcs reuse the oval's bounds and stroke width.
 */
package face.liveness;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Canvas-based elliptical mask rendered on top of the camera preview.
 */
class Liveness3DMaskView extends View {

    private final Paint strokePaint = new Paint();

    /**
     * Path.addArc angle in degrees, measured clockwise from 3 o'clock; each sweep adds 180, so
     * after one sweep it is 55.
     */
    private int startAngle = -125;
    /**
     * Arc length in degrees; 0 until the first sweep, which animates it to 150.
     */
    private int swipeAngle;
    /** Alpha value for the sweep arcs. */
    private int maskAlpha = 255;
    /**
     * The constructor sets -1, which is opaque white as an ARGB int.
     */
    private int backgroundColor;
    /**
     * Fractions of width or height; an ellipseXMax of 0 or less makes drawMaskOval draw nothing.
     */
    private float ellipseXMin;
    private float ellipseXMax;
    private float ellipseYMax;
    private final Paint arcPaint;
    /**
     * Reused across frames; after drawMaskOval it holds the stroke-inset oval that drawArcs
     * shrinks further.
     */
    private RectF maskRect;
    private RectF arcRect;
    private Path ovalPath;
    private Path arcPath;
    private boolean animating;

    /**
     * When null, animateEllipse uses AnticipateOvershootInterpolator and 1200 ms.
     */
    private TimeInterpolator interpolator;
    private Long duration;

    public Liveness3DMaskView(Context context) {
        super(context);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        backgroundColor = -1;
        int color = Color.parseColor("#5BC413");
        strokePaint.setColor(color);

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setColor(color);

        // The starting ellipse spans 27.5%–72.5% of the width and 20%–80% of the height, matching
        // getDefaultEllipseJson.
        ellipseXMin = 0.275f;
        ellipseXMax = 0.725f;
        ellipseYMax = 0.8f;
    }

    private String getDefaultEllipseJson() {
        return "{\"ellipseXMin\":0.275,\"ellipseXMax\":0.725,\"ellipseYMax\":0.8}";
    }

    private void drawArcs(Canvas canvas) {
        // The arcs follow the oval, so none are drawn before drawMaskOval has made one.
        if (maskRect == null) {
            return;
        }
        // The arcs take the oval's stroke width, which drawMaskOval sets earlier in the same
        // onDraw.
        arcPaint.setStrokeWidth(strokePaint.getStrokeWidth());
        arcPaint.setAlpha(maskAlpha);
        if (arcPath == null) {
            arcPath = new Path();
            arcPath = new Path();
        }
        // The path is reused, so the previous frame's arcs must be cleared.
        arcPath.reset();
        if (arcRect == null) {
            arcRect = new RectF();
        }
        // Arcs sit 3% of the width inside the oval, e.g. 30 px on a 1000 px wide view.
        float offset = (float) getMeasuredWidth() * 0.03f;
        arcRect.left = maskRect.left + offset;
        arcRect.right = maskRect.right - offset;
        arcRect.top = maskRect.top + offset;
        arcRect.bottom = maskRect.bottom - offset;
        arcPath.addArc(arcRect, startAngle, swipeAngle);
        // The second arc starts 180 degrees later, so the two arcs face each other.
        arcPath.addArc(arcRect, startAngle + 180, swipeAngle);
        canvas.drawPath(arcPath, arcPaint);
    }

    private void drawMaskOval(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Example: on a 1000 x 2000 view the stroke is 13 and the oval is left 275, right 725, top
        // 400, bottom 1600.
        strokePaint.setStrokeWidth(width * 0.013f);
        if (ellipseXMax > 0.0f) {
            if (maskRect == null) {
                maskRect = new RectF();
            }
            maskRect.left = ellipseXMin * (float) width;
            maskRect.right = ellipseXMax * (float) width;
            maskRect.top = (1.0f - ellipseYMax) * (float) height;
            maskRect.bottom = ellipseYMax * (float) height;
            if (ovalPath == null) {
                ovalPath = new Path();
            }
            ovalPath.reset();
            ovalPath.addOval(maskRect, Path.Direction.CCW);
            canvas.save();
            // DIFFERENCE keeps only the area outside the oval, so drawColor fills the surroundings
            // and leaves the oval clear; save/restore keeps the clip off the stroke and arcs.
            canvas.clipPath(ovalPath, Region.Op.DIFFERENCE);
            canvas.drawColor(backgroundColor);
            canvas.restore();
            // The bounds are inset by half the stroke so the outline lies inside the cleared oval;
            // in the example left becomes 281.5 and bottom 1593.5.
            float halfStroke = strokePaint.getStrokeWidth() / 2.0f;
            maskRect.left += halfStroke;
            maskRect.right = ((float) width * ellipseXMax) - halfStroke;
            maskRect.top = ((float) height * (1.0f - ellipseYMax)) + halfStroke;
            maskRect.bottom = ((float) height * ellipseYMax) - halfStroke;
            canvas.drawOval(maskRect, strokePaint);
        }
    }

    private void playSweepAnimation() {
        // A sweep that is already running makes further calls return without effect.
        if (animating) {
            return;
        }
        animating = true;
        // Property names resolve by reflection to setStartAngle, setSwipeAngle and
        // setLineSegmentAlpha, so renaming those setters breaks the animation.
        ObjectAnimator startAngleAnim = ObjectAnimator.ofInt(this, "startAngle", startAngle, startAngle + 180);
        ObjectAnimator swipeAngleAnim = ObjectAnimator.ofInt(this, "swipeAngle", 0, 150);
        ObjectAnimator alphaAnim;
        // A finished sweep leaves the alpha at 0, so the next one starts at 150 and rises to 255;
        // otherwise it goes 255, 200, 0.
        if (maskAlpha == 0) {
            alphaAnim = ObjectAnimator.ofInt(this, "lineSegmentAlpha", 150, 255, 0);
        } else {
            alphaAnim = ObjectAnimator.ofInt(this, "lineSegmentAlpha", 255, 200, 0);
        }
        AnimatorSet set = new AnimatorSet();
        set.setDuration(1500L);
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Clearing the flag on end lets the next FACECAPTURE start a new sweep.
                animating = false;
            }
        });
        set.playTogether(startAngleAnim, swipeAngleAnim, alphaAnim);
        set.start();
    }

    /**
     * @param color ARGB color for the dimmed background outside the ellipse.
     */
    void setMaskColor(int color) {
        backgroundColor = color;
        postInvalidate();
    }

    /**
     * @param code the current detection step.
     */
    void onStepChanged(LivenessDetector.DetectCode code) {
        // Steps other than FACECAPTURE have no effect on the overlay.
        if (code == LivenessDetector.DetectCode.FACECAPTURE) {
            playSweepAnimation();
        }
    }

    /**
     * Animates to a JSON-encoded ellipse descriptor with normalized offsets.
     * A null descriptor hides the ellipse.
     *
     * @param json descriptor with ellipseXMin/Max and ellipseYMax fields.
     */
    void animateEllipse(String json) {
        if (json == null) {
            // Setting -1 makes drawMaskOval skip the ellipse at its ellipseXMax check.
            ellipseYMax = -1.0f;
            ellipseXMin = -1.0f;
            ellipseXMax = -1.0f;
            return;
        }
        try {
            JSONObject descriptor = new JSONObject(json);
            float newXMax = (float) descriptor.getDouble("ellipseXMax");
            float newXMin = (float) descriptor.getDouble("ellipseXMin");
            float newYMax = (float) descriptor.getDouble("ellipseYMax");
            // All three values are animated only when ellipseXMin moves by more than 0.03; going
            // from 0.275 to 0.3 changes nothing, even if the other two values differ.
            if (Math.abs(newXMin - ellipseXMin) > 0.03d) {
                // Each animation starts from the current values, so it continues smoothly from
                // wherever a previous change stopped.
                ObjectAnimator xMinAnim = ObjectAnimator.ofFloat(this, "ellipseXMin", ellipseXMin, newXMin);
                ObjectAnimator xMaxAnim = ObjectAnimator.ofFloat(this, "ellipseXMax", ellipseXMax, newXMax);
                ObjectAnimator yMaxAnim = ObjectAnimator.ofFloat(this, "ellipseYMax", ellipseYMax, newYMax);
                AnimatorSet set = new AnimatorSet();
                set.setDuration(duration == null ? 1200L : duration.longValue());
                set.setInterpolator(interpolator == null ? new AnticipateOvershootInterpolator() : interpolator);
                set.playTogether(xMinAnim, xMaxAnim, yMaxAnim);
                set.start();
            }
        } catch (JSONException ignored) {
        }
    }

    void resetEllipse() {
        // The 0.03 rule in animateEllipse applies here too.
        animateEllipse(getDefaultEllipseJson());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawMaskOval(canvas);
        drawArcs(canvas);
    }

    /**
     * The only ellipse setter that calls postInvalidate; the three setters are animated together,
     * so each frame still gets one redraw.
     */
    protected void setEllipseXMax(float ellipseXMax) {
        this.ellipseXMax = ellipseXMax;
        postInvalidate();
    }

    protected void setEllipseXMin(float ellipseXMin) {
        this.ellipseXMin = ellipseXMin;
    }

    protected void setEllipseYMax(float ellipseYMax) {
        this.ellipseYMax = ellipseYMax;
    }

    /**
     * The animator targets this setter under the property name lineSegmentAlpha; the startAngle
     * animator running alongside triggers the redraws.
     */
    protected void setLineSegmentAlpha(int maskAlpha) {
        this.maskAlpha = maskAlpha;
    }

    /**
     * Both paints change together, so the outline and the arcs stay the same colour.
     */
    protected void setOvalColor(int color) {
        strokePaint.setColor(color);
        arcPaint.setColor(color);
        postInvalidate();
    }

    protected void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        postInvalidate();
    }

    protected void setSwipeAngle(int swipeAngle) {
        this.swipeAngle = swipeAngle;
    }
}
