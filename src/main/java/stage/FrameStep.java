package stage;

/**
 * The engine's stage for a frame, by the names of its per-frame answer ("curStage").
 */
public enum FrameStep {
    DISTANT_FACE_CALIBRATE,
    NEAR_FACE_CALIBRATE,
    DISTANT_FACE_CAPTURE,
    NEAR_FACE_CAPTURE,
    BLINK_DETECTION,
    FINAL
}
