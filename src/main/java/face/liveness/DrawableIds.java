/*
 * Holds drawable resource ids in non-final public static ints, read from R at class load, so
 * callers can reassign them.
 */
package face.liveness;

/**
 * Resource IDs for drawables.
 */
public abstract class DrawableIds {
    public static int iconStart = R.drawable.ic_btn_start;
    public static int iconStop = R.drawable.ic_btn_stop;
    public static int iconFace = R.drawable.ic_face;
    public static int iconDone = R.drawable.ic_done_selector;
}
