/*
 * Hosts a face liveness check: onCreate inflates the layout, binds the views, registers this
 * activity as the LivenessView callback and asks for the camera permission when the SDK is
 * initialized and the permission is missing. From then on the LivenessView drives the page through
 * callbacks. onDetectionStarted starts the step animation, onFaceStatus and onError update the tip
 * or close the page, and onCountdown updates the timer. startVerification installs a session
 * listener that hides the capture UI while verifying and closes the page with RESULT_OK. onResume
 * resets the views and resumes the camera; onPause and onDestroy pause and release it.
 */
package aai.liveness.activity;

import face.liveness.DrawableIds;
import face.liveness.LayoutIds;
import face.liveness.LivenessDetector;
import face.liveness.LivenessSdk;
import face.liveness.LivenessState;
import face.liveness.LivenessView;
import face.liveness.StringIds;
import face.liveness.StyleIds;
import face.liveness.ViewIds;
import model.VerifyResponse;
import d.LivenessCallback;
import d.SessionListener;
import h.DeviceInfo;
import i.PermissionActivity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * 人脸活体检测页面
 */
public class LivenessActivity extends PermissionActivity implements LivenessCallback {
    protected LivenessView livenessView;
    private ImageView actionImage;
    private TextView tipText;
    private TextView countdownText;
    private CheckBox soundCheck;
    private View resultView;
    /**
     * Holds at most one loading dialog: showLoading replaces it, and onResult and onPause dismiss
     * it.
     */
    ProgressDialog progressDialog;
    /**
     * Caches AnimationDrawables by drawable resource id, so each step's animation is loaded once.
     * It is created in initCallbacks and cleared in onDestroy.
     */
    private SparseArray  drawableCache;
    protected ImageView backgroundImage;

    private void setTipMessage(int messageId) {
        tipText.setText(messageId);
    }

    /**
     * The camera check comes first, so even a null code shows the retry text while the camera is
     * not ready. Otherwise a null code leaves the tip unchanged. FACENOTSTILL and FACECAPTURE
     * share one message, and FACEINACTION hands off to showActionHint, which also swaps the step
     * animation.
     */
    private void showFaceStatus(LivenessDetector.DetectCode detectCode) {
        if (!livenessView.isCameraReady()) {
            setTipMessage(StringIds.msgRetry);
            return;
        }
        if (detectCode == null) {
            return;
        }
        switch (detectCode) {
            case FACENOTCENTER:
                setTipMessage(StringIds.msgConfirm);
                break;
            case FACENOTFRONTAL:
                setTipMessage(StringIds.msgTimeout);
                break;
            case FACESMALL:
                setTipMessage(StringIds.msgSuccess);
                break;
            case FACELARGE:
                setTipMessage(StringIds.msgFail);
                break;
            case FACENOTSTILL:
            case FACECAPTURE:
                setTipMessage(StringIds.msgCameraError);
                break;
            case FACEINACTION:
                showActionHint();
                break;
            case FACEMISSING:
                setTipMessage(StringIds.msgDone);
                break;
            case WARN_MOUTH_OCCLUSION:
                setTipMessage(StringIds.msgHoldStill);
                break;
            case WARN_EYE_OCCLUSION:
                setTipMessage(StringIds.msgLoading);
                break;
            case WARN_WEAKLIGHT:
                setTipMessage(StringIds.msgSubtitle);
                break;
            case WARN_TOOLIGHT:
                setTipMessage(StringIds.msgTitle);
                break;
            case WARN_FACE_BIAS_LEFT:
                setTipMessage(StringIds.msgMoveCloser);
                break;
            case WARN_FACE_BIAS_UP:
                setTipMessage(StringIds.msgTooDark);
                break;
            case WARN_FACE_BIAS_RIGHT:
                setTipMessage(StringIds.msgTooBright);
                break;
            case WARN_FACE_BIAS_BOTTOM:
                setTipMessage(StringIds.msgMoveAway);
                break;
        }
    }

    /**
     * Must run after bindViews, because livenessView is assigned there. The cache must exist
     * before any callback reaches getDetectionAnimation.
     */
    private void initCallbacks() {
        drawableCache = new SparseArray();
        livenessView.setLivenessCallback(this);
    }

    /**
     * Reveals the sound checkbox that resetViews hid, then picks a style resource for the current
     * step. No step, or a step not listed here, leaves -1. The chosen value goes to startDetection
     * together with the fixed arguments true and 1500.
     */
    private void startDetectionStep() {
        if (this.soundCheck.getVisibility() != View.VISIBLE) {
            this.soundCheck.setVisibility(View.VISIBLE);
        }
        LivenessDetector.LivenessStep type = livenessView.getCurrentDetectionType();
        int anim = -1;
        if (type != null) {
            switch (type) {
                case BLINK:
                    anim = StyleIds.styleDialog;
                    break;
                case MOUTH:
                    anim = StyleIds.styleButton;
                    break;
                case POS_YAW:
                    anim = StyleIds.styleTitle;
                    break;
            }
        }
        livenessView.startDetection(anim, true, 1500);
    }

    private void finishWithOk() {
        // Success and failure both close with RESULT_OK; a failure reason travels only through
        // LivenessState.setDisplayName.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Does nothing while there is no current step. Otherwise it sets the step's tip and starts
     * that step's cached animation, so repeated calls restart the same drawable instance.
     */
    private void showActionHint() {
        LivenessDetector.LivenessStep type = livenessView.getCurrentDetectionType();
        if (type != null) {
            int res = 0;
            switch (type) {
                case BLINK:
                    res = StringIds.msgMultipleFaces;
                    break;
                case MOUTH:
                    res = StringIds.msgCancel;
                    break;
                case POS_YAW:
                    res = StringIds.msgPermission;
                    break;
            }
            setTipMessage(res);
            AnimationDrawable draw = getDetectionAnimation(type);
            actionImage.setImageDrawable(draw);
            draw.start();
        }
    }

    /**
     * Restores the capture layout that the session listener's onStart hid. The countdown is left
     * empty with no background, and the sound checkbox stays hidden until startDetectionStep shows
     * it. It runs on every onResume.
     */
    private void resetViews() {
        livenessView.setVisibility(View.VISIBLE);
        tipText.setVisibility(View.VISIBLE);
        actionImage.setVisibility(View.VISIBLE);
        backgroundImage.setVisibility(View.VISIBLE);
        countdownText.setText("");
        countdownText.setBackgroundResource(0);
        countdownText.setVisibility(View.VISIBLE);
        soundCheck.setVisibility(View.INVISIBLE);
        actionImage.setImageDrawable(null);
        resultView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected String[] getRequiredPermissions() {
        // The camera is the only permission this page asks for.
        return new String[]{Manifest.permission.CAMERA};
    }

    /**
     * Nothing starts here; detection relies on onResume, which resumes the view once
     * hasPermissions holds.
     */
    @Override protected void onPermissionGranted() {
        // no-op
    }

    @Override
    protected void showPermissionDenied() {
        // explain the missing permission and close the page
        new AlertDialog.Builder(this)
                .setMessage(getString(StringIds.msgStart))
                .setPositiveButton(getString(StringIds.msgNetworkError), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog's only button closes the page without calling setResult.
                        finish();
                    }
                }).create().show();
    }

    /**
     * Maps the step to a drawable id, returns the cached instance on a hit, and otherwise loads it
     * through getResources().getDrawable and stores it. Example: the first BLINK call loads and
     * caches iconStart, and a second BLINK call returns that same object.
     */
    public AnimationDrawable getDetectionAnimation(LivenessDetector.LivenessStep stepType) {
        int res = -1;
        if (stepType != null) {
            switch (stepType) {
                case BLINK:
                    res = DrawableIds.iconStart;
                    break;
                case MOUTH:
                    res = DrawableIds.iconStop;
                    break;
                case POS_YAW:
                    res = DrawableIds.iconFace;
                    break;
            }
        }
        AnimationDrawable anim = (AnimationDrawable) drawableCache.get(res);
        if (anim == null) {
            anim = (AnimationDrawable) getResources().getDrawable(res);
            drawableCache.put(res, anim);
        }
        return anim;
    }

    /**
     * Looks up every view by id. The checkbox is set from isSoundEnabled before its listener is
     * attached, so this initial setChecked does not trigger a detection restart.
     */
    protected void bindViews() {
        backgroundImage = (ImageView) findViewById(ViewIds.viewRoot);
        livenessView = (LivenessView) findViewById(ViewIds.viewPreview);
        actionImage = (ImageView) findViewById(ViewIds.viewConfirm);
        tipText = (TextView) findViewById(ViewIds.viewProgress);
        countdownText = (TextView) findViewById(ViewIds.viewCancel);
        resultView = findViewById(ViewIds.viewHint);
        soundCheck = (CheckBox) findViewById(ViewIds.viewOverlay);

        // The close control goes through onBackPressed, like the system back key.
        findViewById(ViewIds.viewCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        soundCheck.setChecked(livenessView.isSoundEnabled());
        // Checking the box enables sound and restarts the current detection step. Unchecking only
        // disables sound.
        soundCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                livenessView.setSoundPlayEnable(isChecked);
                if (isChecked) {
                    startDetectionStep();
                }
            }
        });
    }

    @Override
    public void startVerification() {
        // onStart hides all capture views and shows resultView. They come back only through
        // resetViews on the next onResume.
        livenessView.setSessionListener(new SessionListener() {
            @Override
            public void onSuccess(VerifyResponse result, String faceImage) {
                finishWithOk();
            }

            @Override
            public void onStart() {
                resultView.setVisibility(View.VISIBLE);
                countdownText.setVisibility(View.INVISIBLE);
                livenessView.setVisibility(View.INVISIBLE);
                soundCheck.setVisibility(View.INVISIBLE);
                actionImage.setVisibility(View.INVISIBLE);
                tipText.setVisibility(View.INVISIBLE);
                backgroundImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onFailure(VerifyResponse result) {
                // Only an unsuccessful result with code NO_RESPONSE records a display name. Any
                // other failure closes the page without setting one here.
                if (!result.success) {
                    if ("NO_RESPONSE".equals(result.code)) {
                        LivenessState.setDisplayName(getString(StringIds.msgAuthNoResponse));
                    }
                }
                finishWithOk();
            }
        });
    }

    @Override
    public void onFaceStatus(LivenessDetector.DetectCode statusCode) {
        showFaceStatus(statusCode);
    }

	@Override
	public void onDetectionStarted() {
		startDetectionStep();
        showActionHint();
        countdownText.setBackgroundResource(DrawableIds.iconDone);
	}

	@Override
	public void onResult(boolean success, String errorCode, final String errorMessage) {
		// The loading dialog is dismissed first, whatever the outcome.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if(!success) {
			String tips = errorMessage;
			// NO_RESPONSE swaps in a fixed resource text. Any other code shows errorMessage
			// unchanged.
			if("NO_RESPONSE".equals(errorCode)){
				tips = getString(StringIds.msgCheckNoResponse);
			}
			// The anonymous listener needs an effectively final copy, because tips may be
			// reassigned above.
			final String finalMessage = tips;
			new AlertDialog.Builder(this)
			.setMessage(tips).setPositiveButton(StringIds.msgNetworkError, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The message is recorded, and the page closed with RESULT_OK, only when the
					// user presses the button, not when the dialog appears.
					LivenessState.setDisplayName(finalMessage);
					dialog.dismiss();
					setResult(RESULT_OK);
					finish();
				}
			}).create().show();
		}else{
			// On success this changes the tip only if the camera is not ready.
			showFaceStatus(null);
		}
	}

	@Override
	public void showLoading() {
		// Dismissing before replacing keeps a single dialog from this field on screen. Touches
		// outside do not cancel it.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(StringIds.msgNoFace));
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	@Override
	public void onCountdown(long millisUntilFinished) {
		// Integer division truncates: 2999 ms shows "2s" and 999 ms shows "0s".
		int seconds = (int) (millisUntilFinished / 1000);
        countdownText.setText(seconds + "s");
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.layoutLiveness);
        DeviceInfo.setStatusBarAlpha(this, 255);
        bindViews();
        initCallbacks();
        // When the SDK is not initialized, no permission request is made here.
        if (LivenessSdk.isInitialized() && !hasPermissions()) {
            requestPermissions();
        }
    }

    @Override
    protected void onDestroy() {
        // The view is released and the animation cache cleared before the superclass teardown.
        livenessView.release();
        drawableCache.clear();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
    	// Any open loading dialog is dropped on pause; it reappears only if showLoading runs
    	// again.
    	if (progressDialog != null) {
    		progressDialog.dismiss();
		}
        livenessView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Views are reset before resuming. The permission check keeps the camera paused until
        // CAMERA has been granted.
        resetViews();
        if (hasPermissions()) {
            livenessView.resume();
        }
        super.onResume();
    }

    @Override
    public void onError(LivenessDetector.ErrorType remindCode, LivenessDetector.LivenessStep detectionStep) {
        String message = null;
        switch (remindCode) {
            case FACEMISSING:
                switch (detectionStep) {
                    case BLINK:
                    case MOUTH:
                        message = getString(StringIds.msgTurnRight);
                        break;
                    case POS_YAW:
                        message = getString(StringIds.msgNodHead);
                        break;
                }
                break;
            case WEAKLIGHT:
                setTipMessage(StringIds.msgSubtitle);
                return;
            case STRONGLIGHT:
                setTipMessage(StringIds.msgTitle);
                return;
            case TIMEOUT:
                message = getString(StringIds.msgCenterFace);
                break;
            case MULTIPLEFACE:
                message = getString(StringIds.msgSmile);
                break;
            case MUCHMOTION:
                message = getString(StringIds.msgOpenMouth);
                break;
        }
        LivenessState.setDisplayName(message);
        finishWithOk();
    }
}
