package face.liveness;

/**
 * A detection hint for the listener: the code, whether it stays shown, and the frame's face.
 */
public class DetectionEvent {
    final LivenessDetector.DetectCode code;
    boolean persistent;
    FaceInfo faceInfo;
    String debugInfo;

    DetectionEvent(LivenessDetector.DetectCode code) {
        this.code = code;
    }
}
