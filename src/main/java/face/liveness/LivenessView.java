/*
 * Runs a liveness check inside a layout. A SurfaceView shows the camera preview with a mask view
 * drawn over it, and each preview frame goes to a LivenessDetector. The detector's callbacks are
 * posted to the main thread for the screen's LivenessCallback and the mask. resume() needs an
 * Activity as the view's context; it opens the camera and, the first time a camera opens, creates
 * the detector and starts the first enabled step. Steps come off a queue until it is empty. The
 * result is then fetched once on its own thread and handed to the SessionListener, and pause() and
 * release() free the camera and the detector.
 */
package face.liveness;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayDeque;
import java.util.ArrayList;

import org.json.JSONArray;

import d.LivenessCallback;
import d.SessionListener;
import ellipse.EllipseListener;
import model.VerifyResponse;
import util.DeviceInfo;

/**
 * The liveness camera view: shows the front camera under the face mask, hands its NV21 frames to
 * a {@link LivenessDetector} and tells the screen what the detector finds, then uploads the
 * result.
 */
public class LivenessView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback,
        LivenessDetector.DetectionListener, LivenessDetector.DetectionCallback, EllipseListener {

    private final SurfaceView surfaceView;
    private final Liveness3DMaskView maskView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Steps still to run, filled once from LivenessSdk.enabledActions when the detector is made;
     * onNextAction takes from its head.
     */
    private final ArrayDeque<LivenessDetector.LivenessStep> actions = new ArrayDeque<>();
    private Camera camera;
    /**
     * The size read back from the camera after setParameters; frames are passed on with it and
     * dropped while it is null.
     */
    private Camera.Size previewSize;
    /**
     * Every supported size as "WxH" strings, for the detector's reporter.
     */
    private JSONArray previewSizes;
    /**
     * Set by surfaceCreated; the preview starts only when this is true and a camera is open,
     * whichever comes last.
     */
    private boolean surfaceReady;
    private volatile boolean previewing;
    private boolean soundEnabled = true;
    private ToneGenerator tone;
    private LivenessCallback callback;
    private SessionListener sessionListener;
    private LivenessDetector detector;
    /**
     * Written in onNextAction from the detector's callback and read on the main thread, hence
     * volatile.
     */
    private volatile LivenessDetector.LivenessStep currentStep;
    /**
     * Becomes true on the first startVerification; after that onNextAction returns DONE and no
     * second upload starts.
     */
    private volatile boolean verifying;
    /**
     * Last ellipse config applied, so the same string again does not re-animate the mask.
     */
    private String ellipseConfig;

    public LivenessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The surface is added first and the mask second; a later child draws on top, so the mask
        // covers the preview.
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        maskView = new Liveness3DMaskView(context);
        addView(maskView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLivenessCallback(LivenessCallback callback) {
        this.callback = callback;
    }

    public void setSessionListener(SessionListener listener) {
        this.sessionListener = listener;
    }

    /**
     * True only between a successful startPreview and pause or the loss of the surface.
     */
    public boolean isCameraReady() {
        return previewing;
    }

    public LivenessDetector.LivenessStep getCurrentDetectionType() {
        return currentStep;
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    /**
     * Read when startDetection schedules a tone; a tone already posted still plays.
     */
    public void setSoundPlayEnable(boolean enabled) {
        soundEnabled = enabled;
    }

    /**
     * Prompts the current step: the step's style (res) gives the mask outline colour
     * (android:colorAccent), and with sound on a prompt tone plays after delayMs.
     */
    public void startDetection(int res, boolean play, int delayMs) {
        // A style id of 0 or less means no prompt: neither the colour nor the tone changes.
        if (res <= 0) {
            return;
        }
        TypedArray style = getContext().obtainStyledAttributes(res, new int[]{android.R.attr.colorAccent});
        // The outline changes only when the style sets colorAccent; otherwise it keeps its last
        // colour.
        if (style.hasValue(0)) {
            maskView.setOvalColor(style.getColor(0, 0));
        }
        // The TypedArray goes back to its pool here, so it is not read after this line.
        style.recycle();
        if (play && soundEnabled) {
            // Posted on the main handler, so release() removing its callbacks cancels a tone still
            // waiting.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Made on the first tone and reused; release() frees it.
                    if (tone == null) {
                        tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                    }
                    tone.startTone(ToneGenerator.TONE_PROP_BEEP, 200);
                }
            }, delayMs);
        }
    }

    /**
     * Opens the camera and, the first time, starts the detection session.
     */
    public void resume() {
        // openCamera does nothing when a camera is already open; startPreview waits for the
        // surface if it is not ready yet.
        openCamera();
        startPreview();
        // The detector is made once, and only after a camera opened, so a failed open leaves the
        // session unstarted until a later resume succeeds.
        if (detector == null && camera != null) {
            // The context is cast, so a view inflated with a non-Activity context throws
            // ClassCastException here.
            detector = new LivenessDetector((Activity) getContext());
            detector.setListener(this);
            detector.setEllipseListener(this);
            detector.setDebugMode(LivenessSdk.debugMode);
            // The reporter gets the action list and the sizes found by openCamera before the first
            // step starts.
            detector.reporter.putActionList(new ArrayList(LivenessSdk.enabledActions));
            detector.reporter.putPreviewSizes(previewSizes);
            for (Object step : LivenessSdk.enabledActions) {
                actions.add((LivenessDetector.LivenessStep) step);
            }
            // With no enabled actions BLINK runs alone, and the empty queue makes the next
            // onNextAction return DONE. With actions [A, B], A starts and [B] remains.
            currentStep = actions.isEmpty() ? LivenessDetector.LivenessStep.BLINK : actions.poll();
            detector.start(currentStep, this);
        }
    }

    public void pause() {
        // Cleared first so isCameraReady turns false before the camera goes away; the detector is
        // kept, so a later resume continues the same session.
        previewing = false;
        if (camera != null) {
            // The frame callback is removed before stopping, so no frame reaches the detector from
            // a released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Ends the session: the camera and the detector (which sends the session log).
     */
    public void release() {
        // pause comes first, so no frame is offered to the detector while it is being released.
        pause();
        // Drops every pending post: a delayed tone and screen callbacks not yet run.
        mainHandler.removeCallbacksAndMessages(null);
        if (tone != null) {
            tone.release();
            tone = null;
        }
        if (detector != null) {
            detector.release();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sent only once the detector exists, e.g. "1080x1920"; a size change before resume is not
        // reported.
        if (detector != null) {
            detector.reporter.setCameraViewSize(w + "x" + h);
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        // Resolves the SDK's default mode to a camera id; null leaves camera null, so resume
        // starts no detector.
        Object id = DeviceInfo.resolve(LivenessSdk.getDefaultMode());
        if (id == null) {
            return;
        }
        try {
            camera = Camera.open((Integer) id);
            Camera.Parameters parameters = camera.getParameters();
            JSONArray sizes = new JSONArray();
            // Starts from the current size and keeps the supported size nearest 640x480 by summed
            // width and height gap. For example, 640x360 (gap 120) beats 1280x720 (gap 880), and
            // on a tie the earlier size stays.
            Camera.Size best = parameters.getPreviewSize();
            if (parameters.getSupportedPreviewSizes() != null) {
                for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                    sizes.put(size.width + "x" + size.height);
                    if (best == null || Math.abs(size.width - 640) + Math.abs(size.height - 480)
                            < Math.abs(best.width - 640) + Math.abs(best.height - 480)) {
                        best = size;
                    }
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            parameters.setPreviewFormat(android.graphics.ImageFormat.NV21);
            camera.setParameters(parameters);
            // Read back so frames are described with the size the camera reports, not the one
            // requested.
            previewSize = camera.getParameters().getPreviewSize();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo((Integer) id, info);
            int degrees = displayRotation() * 90;
            // Front camera: the sum of sensor and display angles is negated for the mirrored
            // preview; back camera: the display angle is subtracted. Front sensor 270 with display
            // 90 gives (360 - 0) % 360 = 0; back sensor 90 with display 0 gives 90.
            camera.setDisplayOrientation(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? (360 - (info.orientation + degrees) % 360) % 360 : (info.orientation - degrees + 360) % 360);
            camera.setPreviewCallback(this);
            // Assigned only after every step above succeeded.
            previewSizes = sizes;
        } catch (RuntimeException e) {
            if (camera != null) {
                camera.release();
            }
            camera = null;
        }
    }

    private int displayRotation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Surface rotation constant to quarter turns 0..3; the caller multiplies by 90 for
        // degrees.
        return rotation == Surface.ROTATION_90 ? 1 : rotation == Surface.ROTATION_180 ? 2 : rotation == Surface.ROTATION_270 ? 3 : 0;
    }

    private void startPreview() {
        // Called from both resume and surfaceCreated; whichever comes second starts the preview,
        // and a running preview is left alone.
        if (camera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            // previewing stays false, so isCameraReady reports false and a later surfaceCreated or
            // resume tries again.
            previewing = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Only the preview stops; the camera stays open and the next surfaceCreated restarts it.
        if (camera != null) {
            camera.stopPreview();
        }
        previewing = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        LivenessDetector d = detector;
        // Frames that arrive before the detector exists or before the size was read back are
        // dropped.
        if (d != null && data != null && previewSize != null) {
            d.offerCameraFrame(data, previewSize);
        }
    }

    // ---- detector callbacks (on the detector's threads) ----

    @Override
    public void onAuthStart() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.showLoading();
            }
        });
    }

    @Override
    public void onAuthResult(final boolean success, final String code, final String message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onResult(success, code, message);
            }
        });
    }

    @Override
    public void onAction(final DetectionEvent event) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The mask updates before the screen hears the same code.
                maskView.onStepChanged(event.code);
                callback.onFaceStatus(event.code);
            }
        });
    }

    /**
     * The next step of the action list, or DONE once the list is through or the result is being
     * verified.
     */
    @Override
    public LivenessDetector.LivenessStep onNextAction(DetectionEvent event) {
        // Once verifying, every call returns DONE even if steps remain; an empty queue also gives
        // DONE. With [B] left after A, the first call returns B and the second returns DONE.
        LivenessDetector.LivenessStep next = verifying || actions.isEmpty() ? LivenessDetector.LivenessStep.DONE : actions.poll();
        if (next == LivenessDetector.LivenessStep.DONE) {
            // currentStep is not changed on DONE, so it keeps the last real step.
            startVerification();
        } else {
            currentStep = next;
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    callback.onDetectionStarted();
                }
            });
        }
        return next;
    }

    @Override
    public void onRemainTime(final long ms) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onCountdown(ms);
            }
        });
    }

    @Override
    public void onError(final LivenessDetector.ErrorType error) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // currentStep is read when the post runs, so it names the step current at that
                // moment.
                callback.onError(error, currentStep);
            }
        });
    }

    /**
     * When the detector ends at prepare (auto check), the result is verified right away.
     */
    @Override
    public void onPrepared() {
        // Only when the detector asks for it; otherwise the steps go on through onNextAction.
        if (detector.shouldAutoCheck()) {
            startVerification();
        }
    }

    @Override
    public void onEllipseConfig(final String config) {
        // Null, or the same string as last time: nothing changes.
        if (config == null || config.equals(ellipseConfig)) {
            return;
        }
        ellipseConfig = config;
        // The reporter hears of the change on the caller's thread; only the animation is posted to
        // the main thread.
        detector.reporter.onEllipseConfigChanged(config);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                maskView.animateEllipse(config);
            }
        });
    }

    /**
     * Uploads the session's pictures (once) and tells the session listener the outcome.
     */
    private synchronized void startVerification() {
        // The check and the flag are under the lock, so onNextAction and onPrepared together still
        // start one upload.
        if (verifying) {
            return;
        }
        verifying = true;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The screen is told first, then the listener's onStart, both on the main thread
                // before the worker thread starts.
                callback.startVerification();
                if (sessionListener != null) {
                    sessionListener.onStart();
                }
                // The detector's results are fetched off the main thread, and the outcome is
                // posted back.
                new Thread("liveness_verify") {
                    @Override
                    public void run() {
                        final VerifyResponse result = detector.getFaceMetaData();
                        final String faceImage = detector.getBestFrameToken();
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is read at delivery time; one cleared in between
                                // gets nothing.
                                if (sessionListener == null) {
                                    return;
                                }
                                // result.success alone picks the branch; the face image goes out
                                // only on success.
                                if (result.success) {
                                    sessionListener.onSuccess(result, faceImage);
                                } else {
                                    sessionListener.onFailure(result);
                                }
                            }
                        });
                    }
                }.start();
            }
        });
    }

    private void runOnMain(Runnable action) {
        // Every screen callback goes through here, so callbacks reach the LivenessCallback in post
        // order and release() can drop those still pending.
        mainHandler.post(action);
    }
}
