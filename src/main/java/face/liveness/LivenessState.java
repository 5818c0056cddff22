package face.liveness;

import android.text.TextUtils;

import model.VerifyResponse;

/**
 * Tracks liveness detection session state.
 *
 * <p>This utility class maintains the current state of a liveness detection
 * session including session IDs, the server configuration and error tracking.</p>
 */
public abstract class LivenessState {

    /** Current user ID for the detection session. */
    private static String userId;

    /** Current detection session ID. */
    private static String sessionId;

    /** Business ID for the current transaction. */
    private static String bizId;

    /** Channel ID for the current session. */
    private static String channelId;

    /** Transaction ID for the current verification. */
    private static String transactionId;

    /** Merchant ID. */
    private static String merchantId;

    /** Configuration result from the server. */
    private static VerifyResponse config;

    /** Cached error message. */
    private static String errorMessage;

    /** Cached error code. */
    private static String errorCode;

    /** Extra key from the API. */
    static String extra;

    /** Extra value from the API. */
    static String extraValue;

    /** Start time of the current detection session in milliseconds. */
    private static long startTime;

    /** API key. */
    private static String apiKey;

    /**
     * Reports a warning from the detection framework.
     *
     * <p>Converts a {@link LivenessDetector.ErrorType} to a
     * {@link EventMonitor} and stores it as the error code.</p>
     *
     * @param error the error type from the detection framework
     */
    static void reportWarning(LivenessDetector.ErrorType error) {
        EventMonitor code = null;
        if (error != null) {
            // A null error or an unmapped type returns without touching errorCode.
            switch (error) {
                case MUCHMOTION:
                    code = EventMonitor.MUCH_MOTION;
                    break;
                case FACEMISSING:
                    code = EventMonitor.FACE_MISSING;
                    break;
                case MULTIPLEFACE:
                    code = EventMonitor.MULTIPLE_FACE;
                    break;
                case WEAKLIGHT:
                    code = EventMonitor.WEAK_LIGHT;
                    break;
                case STRONGLIGHT:
                    code = EventMonitor.STRONG_LIGHT;
                    break;
                // A framework TIMEOUT is reported as ACTION_TIMEOUT.
                case TIMEOUT:
                    code = EventMonitor.ACTION_TIMEOUT;
                    break;
                default:
                    return;
            }
            setError(code);
        }
    }

    /**
     * Sets the liveness detection error.
     *
     * <p>Stores the error code name.</p>
     *
     * @param error the error code
     */
    static void setError(EventMonitor error) {
        // Stores the enum name; a null error throws NullPointerException.
        errorCode = error.name();
    }

    /**
     * Sets the transaction ID.
     *
     * @param transactionId the transaction ID
     */
    static void setTransactionId(String transactionId) {
        LivenessState.transactionId = transactionId;
    }

    /**
     * Sets the session configuration.
     *
     * <p>Stores the user ID, session ID, business ID, channel ID,
     * and action result configuration.</p>
     *
     * @param sessionId the session ID
     * @param bizId the biz ID
     * @param channelId the channel ID
     * @param userId the user ID
     * @param config the action result configuration
     */
    static void setSession(String sessionId, String bizId, String channelId,
                             String userId, VerifyResponse config) {
        // Replaces the whole config, dropping any name set earlier by setDisplayName.
        LivenessState.userId = userId;
        LivenessState.sessionId = sessionId;
        LivenessState.bizId = bizId;
        LivenessState.config = config;
        LivenessState.channelId = channelId;
    }

    /**
     * Sets the merchant ID.
     *
     * @param merchantId the merchant ID
     */
    static void setMerchantId(String merchantId) {
        LivenessState.merchantId = merchantId;
    }

    /**
     * Sets the error code.
     *
     * <p>Overwrites the current error code with the given value.</p>
     *
     * @param error the error code string
     */
    static void setErrorCode(String error) {
        // Writes errorCode, overriding any code from setError or reportWarning; getErrorMessage
        // returns it before the config.
        errorCode = error;
    }

    /**
     * Resets the session state to null/default values.
     *
     * <p>Clears user ID, session ID, biz ID, channel ID, transaction ID,
     * config, error fields, start time, merchant ID and extras. The API key is kept.</p>
     */
    public static void reset() {
        // With config cleared, isFinished is false afterwards and getErrorMessage yields UNDEFINED
        // until a new error is set.
        errorCode = null;
        sessionId = null;
        bizId = null;
        channelId = null;
        transactionId = null;
        userId = null;
        config = null;
        errorMessage = null;
        startTime = 0;
        merchantId = null;
        extra = null;
        extraValue = null;
    }

    /**
     * Stores the API key.
     *
     * @param apiKey the API key
     */
    static void setApiKey(String apiKey) {
        LivenessState.apiKey = apiKey;
    }

    /**
     * Returns the error of the current session.
     *
     * <p>Returns null for a finished session; otherwise checks the stored
     * error code first, then the config, then falls back to
     * {@link EventMonitor#UNDEFINED}.</p>
     *
     * @return the error string
     */
    public static String getErrorMessage() {
        // A finished session reports no error even when errorCode is set.
        if (isFinished()) {
            return null;
        }
        if (errorCode != null) {
            return errorCode;
        }
        // A missing config or an empty config error falls back to the string form of UNDEFINED.
        if (config == null || TextUtils.isEmpty(config.code)) {
            return EventMonitor.UNDEFINED.toString();
        }
        return config.code;
    }

    /**
     * Returns the display name from the session config.
     *
     * @return the display name, or null if no config is set
     */
    public static String getConfigName() {
        if (config == null) {
            return null;
        }
        return config.displayName;
    }

    /**
     * Returns the API key.
     *
     * @return the API key, or null
     */
    public static String getApiKey() {
        return apiKey;
    }

    /**
     * Returns the current detection session ID.
     *
     * @return the session ID, or null
     */
    public static String getSessionId() {
        return sessionId;
    }

    /**
     * Returns the user ID.
     *
     * @return the user ID, or null
     */
    public static String getUserId() {
        return userId;
    }

    /**
     * Returns the business ID.
     *
     * @return the biz ID, or null
     */
    public static String getBizId() {
        return bizId;
    }

    /**
     * Returns the merchant name from the session config.
     *
     * @return the merchant name, or null
     */
    public static String getMerchantName() {
        if (config == null) {
            return null;
        }
        return config.merchantName;
    }

    /**
     * Returns whether the current session is a payment flow.
     *
     * @return true if bizCode equals "PAY"
     */
    public static boolean isPayment() {
        if (config == null) {
            return false;
        }
        // The constant goes first so a null bizCode gives false.
        return "PAY".equals(config.bizCode);
    }

    /**
     * Returns whether the current session is finished.
     *
     * @return true if the config marks the session as finished
     */
    public static boolean isFinished() {
        if (config == null) {
            return false;
        }
        return config.success;
    }

    /**
     * Sets the display name for the current detection configuration.
     *
     * <p>Creates a new config result if none exists; a finished session is left unchanged.</p>
     *
     * @param name the display name
     */
    public static void setDisplayName(String name) {
        // Created lazily so a name can be set before setSession, which later replaces this object.
        if (config == null) {
            config = new VerifyResponse();
        }
        // The name is frozen once the session is finished.
        if (!config.success) {
            config.displayName = name;
        }
    }

    /**
     * Sets the detection start time.
     *
     * @param startTime the start time in milliseconds
     */
    public static void setStartTime(long startTime) {
        LivenessState.startTime = startTime;
    }
}
