package face.liveness;

/**
 * Determines which stages of the detection flow are executed.
 */
public enum ProcessMode {
    /**
     * Perform preparation steps only.
     */
    JUST_PREPARE,
    /**
     * Run gesture detection only.
     */
    JUST_ACTION,
    /**
     * Run the complete flow, including preparation and detection (default).
     */
    FULL_PROCESS
}
