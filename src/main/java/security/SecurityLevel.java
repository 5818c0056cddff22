package security;

/**
 * Quality of the session recording.
 */
public enum SecurityLevel {
    MIDDLE
}
