package face.liveness;

import android.app.Application;
import android.text.TextUtils;

import com.datavisor.vangogh.face.DVTokenClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import core.BaseSdk;
import device.DeviceUtils;
import region.Region;
import security.SecurityLevel;
import util.DeviceInfo;
import util.Logger;

/**
 * Entry point for the liveness detection SDK.
 *
 * <p>Provides initialization and configuration of the face
 * liveness verification flow.</p>
 */
public abstract class LivenessSdk extends BaseSdk {

    /**
     * Configured value, clamped to 300-1000; 0 means not set.
     */
    static int resultPictureSize;

    /**
     * Face detection timeout in milliseconds.
     */
    static long faceTimeoutMs = 50000;

    /**
     * List of enabled gesture actions for liveness verification.
     */
    static List enabledActions = new ArrayList();

    /**
     * Flag passed together with the enabled actions.
     */
    static boolean debugMode;

    /**
     * Gesture action timeout in milliseconds.
     */
    static long actionTimeoutMs = 10000;

    /**
     * The default camera mode, taken from {@link DeviceInfo}.
     */
    static int defaultMode = DeviceInfo.defaultMode();

    static boolean useLocalCheck = false;

    /**
     * Returns the camera mode: the {@link ImageCodec} default when enabled,
     * otherwise the device default.
     *
     * @return the camera mode
     */
    public static int getDefaultMode() {
        // Reads the inherited enabled flag; defaultMode is captured once when the class loads.
        return enabled ? ImageCodec.defaultCodec() : defaultMode;
    }

    /**
     * The processing mode controlling the detection pipeline.
     *
     * @see ProcessMode
     */
    static ProcessMode processMode = ProcessMode.FULL_PROCESS;

    static int threshold = 60;

    static SecurityLevel securityLevel = SecurityLevel.MIDDLE;

    /**
     * Longest recording in seconds, reported with the recording details; 0 means not set.
     */
    static int maxFrames;

    /**
     * Creates a new {@link DVTokenClient} instance.
     *
     * @return the token client, or null if initialization fails
     */
    static DVTokenClient createTokenClient() {
        try {
            // Catching Throwable means errors such as a missing class also yield null instead of
            // propagating.
            return DVTokenClient.getInstance(BaseSdk.getContext());
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the device model string.
     *
     * @return the device model string
     */
    public static String getSdkInfo() {
        return DeviceIdentity.getDeviceModel();
    }

    /**
     * Returns the SDK version name string.
     *
     * @return the version name
     */
    public static String getVersionName() {
        return "3.1.0";
    }

    /**
     * Returns the configured value.
     *
     * <p>If not explicitly set, falls back to {@link DeviceIdentity}, then to 600.</p>
     *
     * @return the configured value
     */
    public static int getResultPictureSize() {
        int value = resultPictureSize != 0 ? resultPictureSize : DeviceIdentity.getDefaultPictureSize();
        // Order: the value from setResultPictureSize, then DeviceIdentity.getDefaultPictureSize,
        // then 600 when both are 0.
        return value != 0 ? value : 600;
    }

    /**
     * Returns the SDK version string.
     *
     * @return the SDK version
     */
    public static String getSdkVersion() {
        // This literal, not getVersionName, is what initSdk passes to DeviceIdentity; keep both in
        // step.
        return "3.1.0";
    }

    /**
     * Available difficulty levels for gesture actions.
     */
    public enum Difficulty {
        /**
         * Easy difficulty.
         */
        EASY,
        /**
         * Normal difficulty.
         */
        NORMAL,
        /**
         * Hard difficulty.
         */
        HARD
    }

    /**
     * Initializes the liveness detection SDK with the given API key and secret.
     *
     * <p>Note: static key authentication is not secure and will be deprecated.
     * Use license-based authentication instead.</p>
     *
     * @param application the application context
     * @param key         the API key
     * @param secret      the API secret
     * @param region      the market region
     * @param screenshot  flag passed on to initialization
     */
    public static void initWithKey(Application application, String key, String secret, Region region, boolean screenshot) {
        // A null or empty key skips the warning, so init() logs nothing.
        if (!TextUtils.isEmpty(key)) {
            Logger.warn("Static key authentication method is not secure, we will no longer support this authentication method in the future, please use license authentication method as soon as possible.");
        }
        // region must be non-null; its alias is checked for emptiness in initSdk.
        initSdk(application, key, secret, region.getValue(), screenshot);
    }

    /**
     * Initializes the SDK for license-based authentication, without a static key.
     *
     * @param application the application context
     * @param region      the market region
     * @param screenshot  flag passed on to initialization
     */
    public static void init(Application application, Region region, boolean screenshot) {
        // Empty strings rather than null, because initSdk calls trim on both.
        initWithKey(application, "", "", region, screenshot);
    }

    /**
     * Enables or disables SDK debug logging.
     *
     * @param enabled the debug flag
     */
    public static void setDebug(boolean enabled) {
        DeviceIdentity.setVerbose(enabled);
    }

    /**
     * Checks whether the current device supports liveness detection.
     *
     * <p>This checks native library availability and device camera mode support.</p>
     *
     * @return true if the device supports liveness detection
     */
    public static boolean checkSupport() {
        // Short-circuits, so the camera mode is resolved only when the native library is loaded.
        boolean supported = LivenessJNI.isLoaded()
                && DeviceInfo.resolve(getDefaultMode()) != null;
        if (!supported) {
            // Records the reason in LivenessState so getErrorMessage can report it.
            LivenessState.setError(EventMonitor.DEVICE_NOT_SUPPORT);
        }
        return supported;
    }

    /**
     * initSdk does not set this flag; only markInitialized does, and nothing here clears it.
     */
    private static boolean initialized = false;

    /**
     * Returns whether the SDK has been marked as initialized.
     *
     * @return true if {@link #markInitialized} has been called
     */
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Marks the SDK as initialized.
     */
    public static void markInitialized() {
        initialized = true;
    }

    /**
     * Initializes the SDK with all specified parameters.
     *
     * <p>Configures the device identity subsystem with the API credentials,
     * version, and environment information.</p>
     *
     * @param application the application context
     * @param key         the API key
     * @param secret      the API secret
     * @param region      the market alias
     * @param betaFeature flag passed on to the device identity subsystem
     */
    public static void initSdk(Application application, String key, String secret, String region, boolean betaFeature) {

        if (TextUtils.isEmpty(region)) {
            // Thrown before BaseSdk.init, so an empty alias fails before any global setup.
            throw new RuntimeException("Market alias can not be empty!");
        }

        BaseSdk.init(application);

        // key and secret must be non-null since both are trimmed; the environment is always
        // "release".
        DeviceIdentity.setServerConfig(key.trim(), secret.trim(), getSdkVersion(),
                application.getPackageName(), region, "release", betaFeature, DeviceUtils.getDeviceId(application));
    }

    /**
     * Sets the face detection timeout in milliseconds.
     *
     * <p>Valid range: 10000-60000 ms.</p>
     *
     * @param timeout the timeout in milliseconds
     */
    public static void setFaceTimeout(long timeout) {
        // Delegates so both setters share the same clamping.
        setRecordTimeout(timeout);
    }

    /**
     * Sets the gesture action sequence.
     *
     * @param debug   flag stored together with the actions
     * @param actions the gesture actions to enable
     */
    public static void setEnabledActions(boolean debug, LivenessDetector.LivenessStep... actions) {
        debugMode = debug;
        // Arrays.asList gives a fixed-size list backed by the varargs array, so adding or removing
        // throws; no actions gives an empty list.
        enabledActions = Arrays.asList(actions);
    }

    /**
     * Sets the timeout for individual gesture actions in milliseconds.
     *
     * @param timeout the action timeout in milliseconds
     */
    public static void setActionTimeout(long timeout) {
        // Not clamped, unlike the face timeout; 0 or negative values are stored as given.
        actionTimeoutMs = timeout;
    }

    /**
     * Sets the difficulty used for gesture actions.
     *
     * @param difficulty the difficulty level
     */
    public static void setListener(Difficulty difficulty) {
        // Forwards the difficulty to DeviceIdentity.setDetectMode; no listener is registered here.
        DeviceIdentity.setDetectMode(difficulty);
    }

    /**
     * Decodes a license into a configuration string.
     *
     * @param license the license content
     * @return the decoded configuration string
     */
    public static String transform(String license) {
        return DeviceIdentity.decodeLicense(license);
    }

    /**
     * Sets the face detection timeout in milliseconds.
     *
     * <p>Valid range: 10000-60000 ms.</p>
     *
     * @param timeout the timeout in milliseconds
     */
    public static void setRecordTimeout(long timeout) {
        // Clamped to 10000-60000: 5000 becomes 10000 and 90000 becomes 60000.
        if (timeout > 60000) {
            timeout = 60000;
        }
        if (timeout < 10000) {
            timeout = 10000;
        }
        faceTimeoutMs = timeout;
    }

    /**
     * Overrides the value returned by {@link #getResultPictureSize()} (range 300-1000).
     *
     * @param size the new value
     */
    public static void setResultPictureSize(int size) {
        // Clamped to 300-1000, e.g. 200 becomes 300. Since 0 can no longer be stored,
        // getResultPictureSize stops falling back to DeviceIdentity after any call.
        resultPictureSize = Math.min(Math.max(size, 300), 1000);
    }
}
