package ellipse;

/**
 * Receives the engine's face-ellipse settings while detection runs.
 */
public interface EllipseListener {
    void onEllipseConfig(String config);
}
