package region;

/**
 * The market a liveness SDK serves; its value is the market alias sent with the server config.
 */
public enum Region {
    Indonesia("Indonesia"),
    Singapore("Singapore");

    private final String value;

    Region(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
