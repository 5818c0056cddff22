/*
 * Holds style resource ids in non-final public static ints, copied from R at class load.
 */
package face.liveness;

/**
 * Resource IDs for style resources.
 */
public abstract class StyleIds {
    public static int styleDialog = R.style.LivenessDialogStyle;
    public static int styleButton = R.style.LivenessButtonStyle;
    public static int styleTitle = R.style.LivenessTitleStyle;
}
