/*
 * Names the reportable events: face, motion and lighting problems, network, device and model
 * errors, user give-up, missing upload, and UNDEFINED.
 */
package face.liveness;

public enum EventMonitor {
    FACE_MISSING,
    ACTION_TIMEOUT,
    MULTIPLE_FACE,
    MUCH_MOTION,
    WEAK_LIGHT,
    STRONG_LIGHT,
    AUTH_BAD_NETWORK,
    CHECKING_BAD_NETWORK,
    DEVICE_NOT_SUPPORT,
    MODEL_ERROR,
    ALREADY_INIT,
    USER_GIVE_UP,
    NO_UPLOAD_IMAGE,
    UNDEFINED
}
