/*
 * Holds string resource ids for the package's texts in public static ints. Each value is copied
 * from R once, when the class loads. The fields are not final, so a caller can point any of them
 * at another string resource. Code that reads a field afterwards gets the new id, while values it
 * read earlier stay unchanged.
 */
package face.liveness;

/**
 * Resource IDs for string resources.
 */
public abstract class StringIds {
    /**
     * Assigning a field here changes only this table and leaves the R constant untouched.
     */
    public static int msgTitle = R.string.title;
    public static int msgSubtitle = R.string.subtitle;
    public static int msgNoFace = R.string.err_no_face;
    public static int msgMultipleFaces = R.string.err_multiple_faces;
    public static int msgTooDark = R.string.err_too_dark;
    public static int msgTooBright = R.string.err_too_bright;
    public static int msgMoveCloser = R.string.err_move_closer;
    public static int msgMoveAway = R.string.err_move_away;
    public static int msgHoldStill = R.string.err_hold_still;
    /**
     * Values from here down to msgSmile are read from action_ resources.
     */
    public static int msgBlink = R.string.action_blink;
    public static int msgTurnLeft = R.string.action_turn_left;
    public static int msgTurnRight = R.string.action_turn_right;
    public static int msgNodHead = R.string.action_nod_head;
    public static int msgOpenMouth = R.string.action_open_mouth;
    public static int msgSmile = R.string.action_smile;
    public static int msgCenterFace = R.string.center_face;
    public static int msgTimeout = R.string.timeout;
    public static int msgRetry = R.string.retry;
    public static int msgCancel = R.string.cancel;
    public static int msgConfirm = R.string.confirm;
    public static int msgStart = R.string.start;
    public static int msgDone = R.string.done;
    public static int msgLoading = R.string.loading;
    public static int msgNetworkError = R.string.network_error;
    public static int msgPermission = R.string.err_permission;
    public static int msgCameraError = R.string.err_camera;
    public static int msgSuccess = R.string.success;
    public static int msgFail = R.string.fail;
    public static int msgAuthNoResponse = R.string.auth_no_response;
    public static int msgCheckNoResponse = R.string.check_no_response;
}
