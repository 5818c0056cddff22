package face.liveness;

/**
 * Resource IDs for layout files.
 */
public abstract class LayoutIds {
    /**
     * Non-final, so another R.layout id can be assigned before the screen inflates it.
     */
    public static int layoutLiveness = R.layout.activity_liveness;
}
