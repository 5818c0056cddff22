/*
 * Holds view ids from R.id in non-final public static ints, copied once at class load. Code that
 * reads a field gets whatever id it holds at that moment.
 */
package face.liveness;

/**
 * Resource IDs for views.
 */
public abstract class ViewIds {
    public static int viewRoot = R.id.root;
    public static int viewPreview = R.id.img_detect_pic;
    public static int viewCamera = R.id.video_view;
    public static int viewHint = R.id.tv_detect_tip;
    public static int viewCancel = R.id.tv_detect_cancel;
    public static int viewConfirm = R.id.bt_detect_ok;
    public static int viewProgress = R.id.detect_progress;
    public static int viewOverlay = R.id.image_3d_mask;
}
