/*
 * Calls a liveness view makes to its screen, each on the main thread: face hints, step starts,
 * countdown, errors, loading and the result.
 */
package d;

import face.liveness.LivenessDetector;

/**
 * What the liveness view tells its screen.
 */
public interface LivenessCallback {
    void startVerification();

    void onFaceStatus(LivenessDetector.DetectCode statusCode);

    void onDetectionStarted();

    void onResult(boolean success, String errorCode, String errorMessage);

    void showLoading();

    void onCountdown(long millisUntilFinished);

    void onError(LivenessDetector.ErrorType remindCode, LivenessDetector.LivenessStep detectionStep);
}
