/*
 * Gathers the telemetry of one liveness session into the key/value data of an EventReport, under
 * snake_case keys. Callers feed it as the session runs. setStage and setDetectStartTime set the
 * stage that names per-stage keys, markPrepareStart sets the base for the fps rates, and
 * startSession starts action-log timing and the auth flag. Each detector response goes through
 * handleResponse and sampleFrame. Events build up in a workflow array timed from the BEFORE_INIT
 * event, and sampled mouth and eye crops build up in time-stamped windows. finishReport or
 * finishReportLite writes the totals and hands the windows to LogBuffer. failedTimes, giveUpTimes
 * and coldStartId are static, so they carry over between reports in one process.
 */
package face.liveness;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import face.liveness.DetectStage;
import report.EventReport;
import model.VerifyResponse;
import stage.FrameStep;
import util.JsonUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LivenessReport extends EventReport {
    /**
     * Made by the first report of the process and reused by later ones, whereas event_id is new
     * for every report.
     */
    static String coldStartId;
    /**
     * Counts failures across reports. onUploadResult writes it out and then sets it back to zero.
     */
    private static int failedTimes;
    /**
     * Counts give-ups across reports. It is only ever increased in this class.
     */
    private static int giveUpTimes;
    /**
     * Per-report counters that number repeated events so workflow names stay distinct, for example
     * rollback_to_distant_stage_1 and then rollback_to_distant_stage_2.
     */
    private final AtomicInteger rollbackCount;
    private final AtomicInteger distantCaptureCount;
    private final AtomicInteger nearCaptureCount;
    private final AtomicInteger blinkCaptureCount;
    private final AtomicInteger ellipseChangeCount;
    private final AtomicInteger distantClearedCount;
    private final AtomicInteger nearClearedCount;
    private final AtomicInteger pendingCount;
    /**
     * Frames left until the next blink sample. It is re-armed from getBlinkSampleInterval after
     * each sample.
     */
    private int blinkCountdown;
    /**
     * Parsed log objects from responses, each stamped with t in ms since startSession. They are
     * written as 3d_action_log and emptied by getReport.
     */
    private List actionLogs;
    private int cameraDiscardFrameCount;
    private float compressAvgCost;
    private int compressMaxCost;
    private int compressMinCost;
    /**
     * Null means the prepare phase, which currentStageName reports as "prepare".
     */
    private LivenessDetector.LivenessStep currentStage;
    /**
     * Number of responses in the current stage whose log parsed. It is reset when an action passes
     * or detection fails.
     */
    private int detectionFrameCount;
    private long detectStartTime;
    private boolean detectionSucceeded;
    private long eventTime;
    private float frameAvgCost;
    private int holdStillTimes;
    /**
     * Zero until a BEFORE_INIT event, so earlier events get an r equal to their absolute time.
     */
    private long initTime;
    long logStartTime;
    private int modelMaxCost;
    private int modelMinCost;
    private float modelAvgCost;
    /**
     * Frames left until the next mouth sample. It is re-armed from getMouthSampleInterval after
     * each sample.
     */
    private int mouthCountdown;
    private long uploadStartTime;
    private JSONArray successActions;
    /**
     * Best face score saved for each snapshot name, used to decide whether a new snapshot replaces
     * the old one.
     */
    private Map snapshotScores;
    private long prepareStartTime;
    private JSONArray workflow;
    /**
     * Maps a lowercase DetectCode name to the number of prepare-phase responses that carried it.
     */
    private Map failureCounts;
    private int cameraFrameCount;
    /**
     * Each Pair holds the window start time in ms and an ArrayList of encoded crops. blinkWindow
     * gets left-eye crops, blinkImages gets right-eye crops and mouthWindow gets mouth crops.
     */
    private Pair blinkWindow;
    private Pair blinkImages;
    private Pair mouthWindow;
    /**
     * True between startUploading and stopUploading. finishReport treats it as a give-up during
     * the upload.
     */
    private boolean pictureUploading = false;

    LivenessReport(Context context) {
        super(context, "LIVENESS_DETECTION", LivenessSdk.getSdkVersion());
        this.detectionFrameCount = 0;
        this.logStartTime = 0L;
        this.workflow = new JSONArray();
        LivenessSdk.Difficulty difficulty = DeviceIdentity.getDetectMode();
        if (difficulty != null) {
            this.put("detectionLevel", difficulty.name());
        }
        this.rollbackCount = new AtomicInteger(0);
        this.distantCaptureCount = new AtomicInteger(0);
        this.nearCaptureCount = new AtomicInteger(0);
        this.blinkCaptureCount = new AtomicInteger(0);
        this.ellipseChangeCount = new AtomicInteger(0);
        this.distantClearedCount = new AtomicInteger(0);
        this.nearClearedCount = new AtomicInteger(0);
        this.pendingCount = new AtomicInteger(0);
        this.snapshotScores = new HashMap();
        this.put("action_time_limit", LivenessSdk.actionTimeoutMs);
        this.put("prepare_time_limit", LivenessSdk.faceTimeoutMs);
        this.put("result_picture_size", LivenessSdk.getResultPictureSize());
        this.put("open_occlusion", LivenessJNI.occOpened());
        // A configs string that is not valid JSON is logged as an exception entry and does not
        // stop construction.
        try {
            String configs = DeviceIdentity.getSdkConfigs();
            if (JsonUtils.isNotEmpty(configs)) {
                this.put("configs", new JSONObject(configs));
            }
        } catch (Exception e) {
            this.logException(e);
        }
        this.put("record_video_switch", LivenessSdk.useLocalCheck);
        // A new transaction id is made for each report and stored in LivenessState, then written
        // as both event_id and the single-start id.
        LivenessState.setApiKey(ImageCodec.newTransactionId());
        this.put("event_id", LivenessState.getApiKey());
        this.put("sdk_single_start_transaction_id", LivenessState.getApiKey());
        if (LivenessReport.coldStartId == null) {
            LivenessReport.coldStartId = ImageCodec.newTransactionId();
        }
        this.put("sdk_cold_start_transaction_id", LivenessReport.coldStartId);
        if (LivenessSdk.useLocalCheck) {
            this.put("record_video_quality", LivenessSdk.securityLevel);
            this.put("record_video_stage", LivenessSdk.processMode);
            this.put("record_video_max_seconds", LivenessSdk.maxFrames);
        }
    }

    // Incremental mean: folds a new sample into the average over the given count.
    static float runningAverage(final float average, final int sample, final int count) {
        // Example: average 10, sample 16 and count 3 give (16 - 10) / 3 + 10 = 12, the mean of
        // three samples after two that averaged 10. count must include the new sample.
        return (sample - average) / count + average;
    }

    private void countStage(final LivenessDetector.DetectCode detectCode, final boolean prepared) {
        if (prepared) {
            // Only prepare-phase responses are tallied. Once prepared, codes are ignored, as are
            // null codes.
            return;
        }
        if (detectCode != null) {
            if (this.failureCounts == null) {
                this.failureCounts = new HashMap();
            }
            final String lowerCase = detectCode.name().toLowerCase();
            int intValue;
            if (this.failureCounts.containsKey(lowerCase)) {
                intValue = (Integer)this.failureCounts.get(lowerCase);
            }
            else {
                intValue = 0;
            }
            // Example: the same code three times during prepare leaves its lowercase name mapped
            // to 3.
            this.failureCounts.put(lowerCase, ++intValue);
        }
    }

    private void addDetectionStats() {
        final String currentStageName = this.currentStageName();
        // Keys are prefixed with the stage name, for example blink_detection_frame_count and
        // blink_duration while currentStage is BLINK. The duration counts from the time given to
        // setDetectStartTime.
        this.put(currentStageName + "_detection_frame_count", this.detectionFrameCount);
        this.put(currentStageName + "_duration", System.currentTimeMillis() - this.detectStartTime);
    }

    private void putFailedTimes() {
        this.put("failed_times", LivenessReport.failedTimes);
    }

    private void putGiveUpTimes() {
        this.put("give_up_times", LivenessReport.giveUpTimes);
    }

    private void putPrepareLogs() {
        // Writes to data directly and skips the whole step when data is null. JSON errors are
        // dropped.
        if (this.data != null) {
            if (this.failureCounts != null) {
                final JSONObject prepareLog = JsonUtils.toJson(this.failureCounts);
                try {
                    this.data.putOpt("prepare_log", prepareLog);
                }
                catch (JSONException ex) {}
            }
            if (this.actionLogs != null && this.actionLogs.size() > 0) {
                final JSONArray jsonArray = new JSONArray();
                for (int i = 0; i < this.actionLogs.size(); ++i) {
                    jsonArray.put(this.actionLogs.get(i));
                }
                try {
                    this.data.putOpt("3d_action_log", jsonArray);
                }
                catch (JSONException ex2) {}
            }
        }
    }

    private void putCostStats() {
        this.put("model_max_cost", this.modelMaxCost);
        this.put("model_min_cost", this.modelMinCost);
        this.put("model_avg_cost", this.modelAvgCost);
        this.put("compress_max_cost", this.compressMaxCost);
        this.put("compress_min_cost", this.compressMinCost);
        this.put("compress_avg_cost", this.compressAvgCost);
        this.put("frame_avg_cost", this.frameAvgCost);
    }

    private void putUploadDuration() {
        // Nothing is written until startUploading has set a start time.
        if (this.uploadStartTime != 0L) {
            this.put("upload_picture_duration", System.currentTimeMillis() - this.uploadStartTime);
        }
    }

    private String currentStageName() {
        if (this.currentStage != null) {
            return this.currentStage.name().toLowerCase();
        }
        return "prepare";
    }

    private void resetFrameCount() {
        this.detectionFrameCount = 0;
    }

    void onDetectionFailed(final LivenessDetector.ErrorType errorType, final boolean prepared) {
        // The static count goes up before it is written, so the first failure is reported as 1.
        ++LivenessReport.failedTimes;
        this.putFailedTimes();
        if (prepared) {
            // The reason is "<stage>_<error>" in lower case, or "prepare_<error>" when the failure
            // came before preparation finished.
            this.setFailedReason((this.currentStageName() + "_" + errorType.name()).toLowerCase());
            this.addDetectionStats();
        }
        else {
            this.setFailedReason(("prepare_" + errorType.name()).toLowerCase());
            this.putPrepareDuration();
        }
        this.put("sdk_detection_success", Boolean.FALSE);
        this.put("final_success", Boolean.FALSE);
        // Reset so the next stage's frame count starts at zero.
        this.resetFrameCount();
    }

    void setStage(final LivenessDetector.LivenessStep currentStage) {
        this.currentStage = currentStage;
    }

    void onRollback(final LivenessDetector.DetectCode detectCode) {
        this.addEvent("rollback_to_distant_stage_" + this.rollbackCount.incrementAndGet(), detectCode);
    }

    // Samples every N-th frame into a rolling window of mouth or eye crops for the current action.
    void sampleFrame(final FrameData frameData, final ServerResponse serverResponse) {
        if (frameData == null || serverResponse == null) {
            return;
        }
        if (!DeviceIdentity.isEyeTrackingEnabled()) {
            // With eye tracking off, the yuv image is dropped, so rotatedBitmap for this frame
            // gives null afterwards.
            frameData.yuv = null;
            return;
        }
        // The getMouthWindowMs value both enables mouth sampling (when > 0) and caps the window age
        // in milliseconds.
        if (this.currentStage == LivenessDetector.LivenessStep.MOUTH && DeviceIdentity.getMouthWindowMs() > 0) {
            if (this.mouthWindow == null) {
                this.mouthWindow = new Pair(System.currentTimeMillis(), new ArrayList());
                // Countdown example: an interval of 3 sets 3. This call takes it to 2 and returns,
                // the next call to 1, and the third to 0 and samples before re-arming, so every
                // third frame is sampled. An interval of 0 samples each frame, and a negative one
                // never reaches 0.
                this.mouthCountdown = DeviceIdentity.getMouthSampleInterval();
            }
            if (this.mouthCountdown > 0) {
                --this.mouthCountdown;
            }
            if (this.mouthCountdown != 0) {
                return;
            }
            // The window start time is never moved. Once the window is older than the limit and
            // holds at least the getSampleWindowMinSize count, each sample evicts one, keeping the
            // size steady.
            boolean b = System.currentTimeMillis() - (long)this.mouthWindow.first > DeviceIdentity.getMouthWindowMs();
            boolean b2 = ((ArrayList)this.mouthWindow.second).size() >= DeviceIdentity.getSampleWindowMinSize();
            // The getSampleWindowMaxSize count is a hard cap. Reaching it evicts the oldest entry
            // before adding.
            if (((ArrayList)this.mouthWindow.second).size() >= DeviceIdentity.getSampleWindowMaxSize() || (b && b2)) {
                // Only one entry is evicted per sample, so a full list keeps its size.
                if (((ArrayList)this.mouthWindow.second).size() > 0) {
                    ((ArrayList)this.mouthWindow.second).remove(0);
                }
            }
            ((ArrayList)this.mouthWindow.second).add(frameData.encodeFeatureCrop(serverResponse.faceInfo));
            this.mouthCountdown = DeviceIdentity.getMouthSampleInterval();
        }
        else if (this.currentStage == LivenessDetector.LivenessStep.BLINK && DeviceIdentity.getBlinkWindowMs() > 0) {
            if (this.blinkWindow == null) {
                this.blinkWindow = new Pair(System.currentTimeMillis(), new ArrayList());
                // Both eye lists share one countdown and are evicted together, so entry i of each
                // comes from the same frame.
                this.blinkImages = new Pair(System.currentTimeMillis(), new ArrayList());
                this.blinkCountdown = DeviceIdentity.getBlinkSampleInterval();
            }
            if (this.blinkCountdown > 0) {
                --this.blinkCountdown;
            }
            if (this.blinkCountdown != 0) {
                return;
            }
            boolean b3 = System.currentTimeMillis() - (long)this.blinkWindow.first > DeviceIdentity.getBlinkWindowMs();
            boolean b4 = ((ArrayList)this.blinkWindow.second).size() >= DeviceIdentity.getSampleWindowMinSize();
            if (((ArrayList)this.blinkWindow.second).size() >= DeviceIdentity.getSampleWindowMaxSize() || (b3 && b4)) {
                if (((ArrayList)this.blinkWindow.second).size() > 0) {
                    ((ArrayList)this.blinkWindow.second).remove(0);
                }
                if (((ArrayList)this.blinkImages.second).size() > 0) {
                    ((ArrayList)this.blinkImages.second).remove(0);
                }
            }
            final String[] encodeEyeCrops = frameData.encodeEyeCrops(serverResponse.faceInfo);
            // When the crops can't be made, nothing is added, but the countdown is still re-armed,
            // so that sample slot is skipped.
            if (encodeEyeCrops != null) {
                ((ArrayList)this.blinkWindow.second).add(encodeEyeCrops[0]);
                ((ArrayList)this.blinkImages.second).add(encodeEyeCrops[1]);
            }
            this.blinkCountdown = DeviceIdentity.getBlinkSampleInterval();
        }
    }

    void handleResponse(final FrameData frameData, final ServerResponse serverResponse, final boolean prepared) {
        this.countStage(serverResponse.resultCode, prepared);
        if (serverResponse.responseJson != null) {
            final String optString = serverResponse.responseJson.optString("log");
            if (JsonUtils.isNotEmpty(optString)) {
                try {
                    final JSONObject object = new JSONObject(optString);
                    if (this.actionLogs == null) {
                        this.actionLogs = new ArrayList();
                    }
                    // t is in ms since startSession. Before startSession, logStartTime is 0, so t
                    // is the absolute time.
                    object.put("t", System.currentTimeMillis() - this.logStartTime);
                    this.actionLogs.add(object);
                    // Counted only when the log parses, so responses without one don't raise the
                    // stage frame count.
                    ++this.detectionFrameCount;
                }
                catch (Exception ex) {}
            }
            if (serverResponse.snapshot && !TextUtils.isEmpty(serverResponse.snapshotName)) {
                // Only replace a saved snapshot when the new frame scores higher.
                if (this.snapshotScores.containsKey(serverResponse.snapshotName)) {
                    final Float n = (Float)this.snapshotScores.get(serverResponse.snapshotName);
                    // The first snapshot of a name is always saved. After that, a stored null
                    // score blocks replacement, as does a new response without faceInfo, and this
                    // return also ends handleResponse.
                    if (n == null || serverResponse.faceInfo == null || !(n < serverResponse.faceInfo.score)) {
                        return;
                    }
                }
                this.saveDebugImage(frameData.encodeSizedSnapshot(), serverResponse.snapshotName);
                // A response without faceInfo stores a null score, which then blocks every later
                // replacement for that name.
                this.snapshotScores.put(serverResponse.snapshotName, serverResponse.faceInfo == null ? null : serverResponse.faceInfo.score);
            }
        }
    }

    void onStageStart(final FrameStep detectStage) {
        // Only distant, near and blink stages are logged. Each has its own counter, so the first
        // distant start is named distant_face_capture_start_1.
        if (detectStage == FrameStep.DISTANT_FACE_CAPTURE) {
            this.addEvent(detectStage.name().toLowerCase() + "_start_" + this.distantCaptureCount.incrementAndGet(), null);
        }
        else if (detectStage == FrameStep.NEAR_FACE_CAPTURE) {
            this.addEvent(detectStage.name().toLowerCase() + "_start_" + this.nearCaptureCount.incrementAndGet(), null);
        }
        else if (detectStage == FrameStep.BLINK_DETECTION) {
            this.addEvent(detectStage.name().toLowerCase() + "_start_" + this.blinkCaptureCount.incrementAndGet(), null);
        }
    }

    void onUploadResult(final VerifyResponse detectionResult) {
        try {
            // The session's failure count is written first and then zeroed, so the next session
            // counts from zero. Any exception here, such as from a null result, is dropped.
            this.putFailedTimes();
            LivenessReport.failedTimes = 0;
            this.put("server_detection_success", detectionResult.success);
            this.put("final_success", detectionResult.success);
            this.put("liveness_id", LivenessState.getUserId());
            // NO_RESPONSE is recorded as the upload itself failing rather than as a server
            // verdict.
            if ("NO_RESPONSE".equals(detectionResult.code)) {
                this.setFailedReason("picture_upload_failed");
            }
            else if (!detectionResult.success) {
                this.put("server_detection_failed_message", detectionResult.message);
            }
            this.putUploadDuration();
        }
        catch (Exception ex) {}
    }

    void onDistantFaceCleared(final Object o) {
        this.addEvent("distant_face_cleared_" + this.distantClearedCount.incrementAndGet(), o);
    }

    void setCameraViewSize(final String s) {
        this.put("camera_view_size", s);
    }

    /**
     * Synchronized so concurrent callers each append a whole entry and read eventTime and initTime
     * together.
     */
    synchronized void addEvent(final String s, final Object o) {
        // A BEFORE_INIT event, matched without regard to case, sets the base time, so its own r is
        // 0.
        if (s.equalsIgnoreCase(DetectStage.BEFORE_INIT.name())) {
            this.initTime = System.currentTimeMillis();
        }
        this.eventTime = System.currentTimeMillis();
        // Entry keys: n is the name, t the absolute ms, r the ms since BEFORE_INIT and e the
        // optional payload.
        final JSONObject jsonObject = new JSONObject();
        JsonUtils.putSafely(jsonObject, "n", s);
        JsonUtils.putSafely(jsonObject, "t", this.eventTime);
        JsonUtils.putSafely(jsonObject, "r", this.eventTime - this.initTime);
        if (o != null) {
            JsonUtils.putSafely(jsonObject, "e", o);
        }
        this.workflow.put(jsonObject);
    }

    public void saveDebugImage(final String s, final String s2) {
        // Debug images go to LogBuffer only when DeviceIdentity.isRemoteSuccess is true and both
        // the image and the name are present.
        if (!DeviceIdentity.isRemoteSuccess()) {
            return;
        }
        if (s != null && s2 != null) {
            LogBuffer.addWarning(s2, s);
        }
    }

    void logException(final Throwable t) {
        final StringWriter stringWriter = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(stringWriter);
        try {
            t.printStackTrace(printWriter);
            final String string = stringWriter.toString();
            // A random UUID in the key stops each logged exception from overwriting an earlier
            // one.
            this.put("exception_" + UUID.randomUUID(), string);
        }
        catch (Exception ex) {}
        finally {
            printWriter.close();
        }
    }

    void putActionList(final ArrayList list) {
        if (list == null) {
            return;
        }
        try {
            final JSONArray jsonArray = new JSONArray();
            final Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                // Each element must be a LivenessStep. Anything else throws, and the error is
                // logged instead of writing action_list.
                jsonArray.put(((LivenessDetector.LivenessStep)iterator.next()).name().toLowerCase());
            }
            this.put("action_list", jsonArray);
        }
        catch (Exception ex) {
            this.logException(ex);
        }
    }

    void putPreviewSizes(final JSONArray jsonArray) {
        this.put("camera_preview_size_list", jsonArray);
    }

    void putUiCallbackResult(final boolean b) {
        this.put("ui_callback_result", b);
    }

    void putCameraFpsAverage(final float n) {
        this.put("camera_fps_new", n);
    }

    void putCompressFps(final int n) {
        if (n != 0 && this.prepareStartTime != 0L) {
            // Rate is the count per second since markPrepareStart: 90 frames after 3000 ms gives
            // 30. It is skipped for a zero count or before markPrepareStart.
            this.put("compress_fps", n / ((System.currentTimeMillis() - this.prepareStartTime) / 1000.0f));
        }
    }

    void recordCompressCost(final int n, final int n2) {
        // Zero stands for no value yet, so the first cost sets both bounds, and a stored 0 is
        // overwritten by the next cost.
        if (this.compressMaxCost < n || this.compressMaxCost == 0) {
            this.compressMaxCost = n;
        }
        if (this.compressMinCost > n || this.compressMinCost == 0) {
            this.compressMinCost = n;
        }
        // n2 is the running number of samples including this one, as runningAverage needs.
        this.compressAvgCost = runningAverage(this.compressAvgCost, n, n2);
    }

    void recordModelCost(final int n, final int n2, final int n3) {
        if (this.modelMaxCost < n || this.modelMaxCost == 0) {
            this.modelMaxCost = n;
        }
        if (this.modelMinCost > n || this.modelMinCost == 0) {
            this.modelMinCost = n;
        }
        this.modelAvgCost = runningAverage(this.modelAvgCost, n, n2);
        // n3 is the whole-frame cost, averaged over the same count as the model cost.
        this.frameAvgCost = runningAverage(this.frameAvgCost, n3, n2);
    }

    void putAuthFailedResponse(final String s) {
        // Prefixing "" turns a null message into the text "null".
        this.put("auth_failed_response", "" + s);
    }

    void onGiveUp(final boolean prepared) {
        ++LivenessReport.giveUpTimes;
        this.putGiveUpTimes();
        if (prepared) {
            // The stage name is already lower case, so this gives for example blink_give_up.
            this.setFailedReason(this.currentStageName() + "_give_up");
            this.addDetectionStats();
        }
        else {
            this.putPrepareDuration();
            this.setFailedReason("prepare_give_up");
        }
    }

    void putFrameFps(final float n) {
        this.put("frame_fps", n);
    }

    void putModelFps(final int n) {
        if (n != 0 && this.prepareStartTime != 0L) {
            this.put("model_fps", n / ((System.currentTimeMillis() - this.prepareStartTime) / 1000.0f));
        }
    }

    void onNearFaceCleared(final Object o) {
        this.addEvent("near_face_cleared_" + this.nearClearedCount.incrementAndGet(), o);
    }

    void onEllipseConfigChanged(final String s) {
        this.addEvent("ellipse_config_changed_" + this.ellipseChangeCount.incrementAndGet(), s);
    }

    void putPrepareModelFps(final float n) {
        this.put("prepare_stage_model_fps", n);
    }

    void putFaceMetaFailedResponse(final String s) {
        this.put("get_face_meta_data_failed_response", "" + s);
    }

    void setFailedReason(final String s) {
        this.put("failed_reason", s);
    }

    @Override
    public JSONObject buildReport(final JSONObject jsonObject) {
        return super.buildReport(jsonObject);
    }

    void putThreadConfig() {
        this.put("pre_process_thread_count", DeviceIdentity.getWorkerCount());
        this.put("pre_process_queue_max_size", DeviceIdentity.getResultQueueSize());
        this.put("yuv_queue_max_size", DeviceIdentity.getFrameQueueSize());
    }

    long uploadElapsedMs() {
        // Returns -1 when startUploading was never called.
        if (this.uploadStartTime != 0L) {
            return System.currentTimeMillis() - this.uploadStartTime;
        }
        return -1L;
    }

    int incrementDiscardFrame() {
        final int cameraDiscardFrameCount = this.cameraDiscardFrameCount + 1;
        this.cameraDiscardFrameCount = cameraDiscardFrameCount;
        return cameraDiscardFrameCount;
    }

    @Override
    public JSONObject getReport() {
        // Returns an empty object when the base builds nothing. Otherwise the prepare and action
        // logs are written into data and the lists emptied, so later entries start from empty
        // lists.
        final JSONObject report = super.buildReport(this.data);
        if (report == null) {
            return new JSONObject();
        }
        try {
            this.putPrepareLogs();
            if (this.actionLogs != null) {
                this.actionLogs.clear();
            }
            if (this.failureCounts != null) {
                this.failureCounts.clear();
            }
        }
        catch (Exception ex) {}
        return report;
    }

    int incrementCameraFrame() {
        // camera_fps is rewritten on each frame, so its last value covers all frames since
        // markPrepareStart.
        this.putCameraFps(++this.cameraFrameCount);
        return this.cameraFrameCount;
    }

    void incrementHoldStill() {
        // The key holds the running count and is overwritten each time the hint is shown.
        this.put("hold_still_show_times", ++this.holdStillTimes);
    }

    @Override
    protected String getLastError() {
        return DeviceIdentity.getLastError();
    }

    void onActionPassed() {
        // Stats are written under the passed stage's name before the counter reset, and that name
        // is added to success_action_list.
        this.addDetectionStats();
        this.resetFrameCount();
        if (this.successActions == null) {
            this.successActions = new JSONArray();
        }
        this.successActions.put(this.currentStageName());
    }

    @Override
    protected String getSdkInfo() {
        return LivenessSdk.getSdkInfo();
    }

    void onDetectionSucceeded() {
        this.detectionSucceeded = true;
        this.put("sdk_detection_success", Boolean.TRUE);
    }

    @Override
    protected String getVersionName() {
        return LivenessSdk.getVersionName();
    }

    void stopUploading() {
        this.pictureUploading = false;
    }

    void startUploading() {
        this.pictureUploading = true;
        // This start time feeds upload_picture_duration and uploadElapsedMs.
        this.uploadStartTime = System.currentTimeMillis();
    }

    void putPrepareDuration() {
        this.put("prepare_duration", System.currentTimeMillis() - this.prepareStartTime);
    }

    void markPrepareStart() {
        this.prepareStartTime = System.currentTimeMillis();
    }

    void putActionModelFps(final float n) {
        this.put("action_stage_model_fps", n);
    }

    public void finishReport() {
        try {
            // Each window goes to LogBuffer as its list, or as null when that stage never sampled.
            LogBuffer.setFileLists((this.blinkWindow == null) ? null : ((ArrayList)this.blinkWindow.second), (this.blinkImages == null) ? null : ((ArrayList)this.blinkImages.second), (this.mouthWindow == null) ? null : ((ArrayList)this.mouthWindow.second));
            this.put("camera_frame_count", this.cameraFrameCount);
            this.put("camera_discard_frame_count", this.cameraDiscardFrameCount);
            this.put("workflow", this.workflow);
            this.put("looper_scale_config", DeviceIdentity.getLooperConfig());
            this.put("blink_detection_config", DeviceIdentity.getBlinkConfig());
            this.putUploadDuration();
            this.putCostStats();
            // An auth that setAuthResult never finished is recorded as auth_give_up.
            if (this.authInProgress) {
                this.setResult(false, "auth_give_up");
            }
            if (this.successActions != null) {
                this.put("success_action_list", this.successActions);
            }
            // Closing while the picture upload is still running counts as the user giving up.
            if (this.pictureUploading) {
                ++LivenessReport.giveUpTimes;
                this.putGiveUpTimes();
                LivenessState.setError(EventMonitor.USER_GIVE_UP);
                this.setFailedReason("upload_picture_give_up");
            }
            if (this.data != null) {
                // Each key of the default config is copied into data as a string, overwriting any
                // key of the same name.
                final JSONObject defaultConfig = DeviceIdentity.getDefaultConfig();
                final Iterator keys = defaultConfig.keys();
                while (keys.hasNext()) {
                    final String s = (String)keys.next();
                    this.data.put(s, defaultConfig.optString(s));
                }
            }
        }
        catch (Exception ex) {}
        // Cleared outside the try, so the windows are released even when a step above throws.
        this.blinkWindow = null;
        this.blinkImages = null;
        this.mouthWindow = null;
    }

    void putCameraFps(final int n) {
        if (n != 0 && this.prepareStartTime != 0L) {
            this.put("camera_fps", n / ((System.currentTimeMillis() - this.prepareStartTime) / 1000.0f));
        }
    }

    void putThreadWaitTimes(final int n, final int n2) {
        this.put("pre_process_thread_wait_times", n);
        this.put("model_thread_wait_times", n2);
    }

    public void finishReportLite() {
        try {
            // Same as finishReport, but it leaves out the workflow, the upload duration and the
            // auth and upload give-up checks, and it keeps the windows.
            LogBuffer.setFileLists((this.blinkWindow == null) ? null : ((ArrayList)this.blinkWindow.second), (this.blinkImages == null) ? null : ((ArrayList)this.blinkImages.second), (this.mouthWindow == null) ? null : ((ArrayList)this.mouthWindow.second));
            this.put("camera_frame_count", this.cameraFrameCount);
            this.put("camera_discard_frame_count", this.cameraDiscardFrameCount);
            this.put("looper_scale_config", DeviceIdentity.getLooperConfig());
            this.put("blink_detection_config", DeviceIdentity.getBlinkConfig());
            this.putCostStats();
            if (this.successActions != null) {
                this.put("success_action_list", this.successActions);
            }
            if (this.data != null) {
                final JSONObject defaultConfig = DeviceIdentity.getDefaultConfig();
                final Iterator keys = defaultConfig.keys();
                while (keys.hasNext()) {
                    final String s = (String)keys.next();
                    this.data.put(s, defaultConfig.optString(s));
                }
            }
        }
        catch (Exception ex) {}
    }

    void putFrameCounts(final int n, final int n2, final int n3) {
        this.put("pre_process_frame_count", n);
        this.put("pre_process_discard_frame_count", n2);
        this.put("detected_frame_count", n3);
    }

    /**
     * Opens the session: action log times count from here, and the auth is in progress until
     * setAuthResult.
     */
    void startSession() {
        this.logStartTime = System.currentTimeMillis();
        this.authInProgress = true;
    }

    void setThreshold(final int threshold) {
        this.put("threshold", threshold);
    }

    void setAuthResult(final boolean success, final String message) {
        // Clearing the flag first keeps finishReport from replacing this result with auth_give_up.
        this.authInProgress = false;
        this.setResult(success, message);
    }

    void recordCameraSize(final android.hardware.Camera.Size size) {
        // Stored as width and height joined by "x", for example "1280x720".
        this.put("camera_preview_size", size.width + "x" + size.height);
    }

    void setDetectStartTime(final long detectStartTime) {
        this.detectStartTime = detectStartTime;
    }
}
