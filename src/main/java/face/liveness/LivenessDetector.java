/*
 * Runs face liveness detection as a pipeline. Camera frames go into a bounded frameQueue, then
 * preprocess tasks on a fixed pool turn them into FrameData in a bounded resultQueue, and a single
 * DetectWorker runs native inference on each result. The worker keeps the best distant, near and
 * eye-closed frames, drives the prepare and action stages, and reports events through
 * LivenessReport. start() runs remote auth on a new thread; only a successful auth creates the
 * native handle, queues and pool and then starts the workers, so offerCameraFrame() returns false
 * until then. All loops share the volatile running flag, and release() clears it before shutting
 * the pool, joining the worker and freeing the native handle.
 */
package face.liveness;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Base64;

import com.datavisor.vangogh.face.DVTokenClient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

import channel.ChannelInfo;
import ellipse.EllipseListener;
import model.VerifyResponse;
import risk.RiskInfoBuilder;
import stage.FrameStep;
import util.Analytics;
import util.ConfigLoader;
import util.DeviceInfo;
import util.JsonUtils;
import util.Logger;

/**
 * 活体检测核心类。
 *
 * 【检测流水线】
 *   Camera → offerCameraFrame() → frameQueue
 *       → PreprocessThread × N
 *       → resultQueue → DetectWorker (JNI推理/回调/上报)
 */
public final class LivenessDetector {

    /**
     * Default only: the constructor replaces it with ConfigLoader.loadThreshold. The value is
     * passed to YuvConverter.convert for every frame and recorded by runAuth through
     * reporter.setThreshold.
     */
    public int threshold = 90;   // 传给帧预处理的阈值
    // --- 状态计数 ---
    private final AtomicInteger receivedFrameCount;
    /**
     * Counts results discarded by the drop-oldest step in PreprocessThread when resultQueue is at
     * capacity. Like the other counters, it is read only when collectSessionInfo builds the
     * report.
     */
    private final AtomicInteger droppedResultCount;
    /**
     * Incremented once per frame the DetectWorker sends to native inference; the new value serves
     * as that frame's sequence number for putModelFps and recordModelCost.
     */
    private final AtomicInteger detectedFrameCount;
    /**
     * Counts 30 ms frameQueue polls that timed out in PreprocessThread; emptyResultWaits below
     * does the same for the DetectWorker's resultQueue polls.
     */
    private final AtomicInteger emptyFrameWaits;
    private final AtomicInteger emptyResultWaits;

    /**
     * True from startWorkers until release, a DONE stage, a detection error or an auto-check
     * finish clears it. The DetectWorker, preprocess and auto-check loops all stop on false, and
     * offerCameraFrame refuses frames.
     */
    private volatile boolean running;
    /**
     * Set by AutoCheckThread once it has passed the best frames to native, so that its polling
     * loop ends after a single hand-off.
     */
    private volatile boolean stopped = false;
    /**
     * Set at the start of release(); initNative and startWorkers check it so that an auth that
     * finishes after release creates no threads.
     */
    private volatile boolean released;
    /**
     * prepareTimer gets model cost intervals before prepared and actionTimer after it. queueTimer
     * ticks once per fully handled frame, and all three FPS values are read in collectSessionInfo.
     */
    private final FpsCounter prepareTimer;
    private final FpsCounter actionTimer;
    private final FpsCounter queueTimer;
    /**
     * Sized in initNative to getWorkerCount() + 1 threads, while startWorkers submits
     * getWorkerCount() preprocess tasks.
     */
    private ExecutorService preprocessExecutor;
    /**
     * Both queues are created in initNative only after the native handle loads; release nulls
     * frameQueue so that later camera frames are refused.
     */
    private BlockingQueue frameQueue;
    private LinkedBlockingQueue resultQueue;
    /**
     * Created only when shouldAutoCheck() returns false.
     */
    private Thread autoCheckThread;
    /**
     * Holds the first successful metadata result, online or offline. Failed results are not
     * stored, so a later getFaceMetaData call runs the whole request again.
     */
    private VerifyResponse faceMetaResult;
    /**
     * Zero means no model is loaded, either because init failed or because release freed the
     * handle.
     */
    private long nativeHandle;
    private final AssetManager assets;
    /**
     * Null until startWorkers and again after release joins it. start() treats non-null as already
     * initialized, and offerCameraFrame and getBestFrameToken treat null as not running.
     */
    private DetectWorker detectWorker;
    private DetectionCallback callback;
    private DetectionListener listener;
    /**
     * Its value goes to native inference for every frame. It is set on the auth thread before
     * runAuth and later replaced by whatever listener.onNextAction returns.
     */
    private LivenessStep currentStep;
    private final Context appContext;
    LivenessReport reporter;
    /**
     * The three frame fields are volatile because the DetectWorker writes them while
     * getFaceMetaData, getBestFrameToken and AutoCheckThread read them from other threads.
     */
    private volatile FrameData distantFrame; // 最佳远景帧
    private volatile FrameData nearFrame;    // 最佳近景帧
    private volatile FrameData eyeClosedFrame;
    private EllipseListener ellipseListener;

    /**
     * 准备阶段开始前的等待时长(ms)
     */
    long waitBeforePrepare;

    {
        // The instance initializer runs before the constructor body, so every counter starts at
        // zero and every FPS counter exists before any thread can touch it.
        this.receivedFrameCount = new AtomicInteger(0);
        this.droppedResultCount = new AtomicInteger(0);
        this.detectedFrameCount = new AtomicInteger(0);
        this.emptyFrameWaits = new AtomicInteger(0);
        this.emptyResultWaits = new AtomicInteger(0);
        this.prepareTimer = new FpsCounter();
        this.actionTimer = new FpsCounter();
        this.queueTimer = new FpsCounter();
    }

    /**
     * The reporter must be created before reportState, because every state event goes through
     * reporter.addEvent.
     */
    public LivenessDetector(Activity activity) {
        this.appContext = activity.getApplicationContext();
        this.threshold = ConfigLoader.loadThreshold(LivenessSdk.getDefaultMode(), activity);
        this.reporter = new LivenessReport(appContext);
        this.assets = activity.getAssets();
        reportState(DetectStage.BEFORE_INIT);
    }

    /**
     * 按缓存的认证配置初始化 DV Token 客户端
     */
    private void initDvToken() {
        // Runs only when a cached auth JSON exists and its boolean "a" is true. The "d" value goes
        // to setDVCustomDomain, and "b" and "c" go to initToken. A missing or non-boolean "a"
        // throws inside the try and is only reported.
        String authJson = DeviceIdentity.getCachedAuthJson();
        if (authJson == null) return;
        try {
            JSONObject details = new JSONObject(authJson);
            if (!details.getBoolean("a")) return;
            DVTokenClient client = LivenessSdk.createTokenClient();
            if (client != null) {
                client.setDVCustomDomain(JsonUtils.getString(details, "d"));
                client.initToken(
                        JsonUtils.getString(details, "b"),
                        JsonUtils.getString(details, "c"),
                        null,
                        new DVTokenClient.InitResultListener() {});
            }
        } catch (Throwable t) {
            reportError(t);
        }
    }

    /**
     * 采集会话信息, 并把风控详情写入 info.risk
     */
    private JSONObject buildRiskInfo() {
        // collectSessionInfo(true) calls finishReport as a side effect, so each call here
        // finalizes the full report. The risk detail is then copied under info.risk; if either
        // object lacks the expected keys, the report is returned without it.
        JSONObject result = collectSessionInfo(true);
        JSONObject riskInfo = new RiskInfoBuilder(appContext, "LIVENESS_RISK_INFO", "1.0").build();
        try {
            JSONObject info = result.getJSONObject("info");
            info.putOpt("risk", riskInfo.getJSONObject("info").getJSONObject("detail"));
        } catch (Throwable t) {
            reportError(t);
        }
        return result;
    }

    // ========== 核心流水线 ==========

    /**
     * 初始化 native 引擎 + 预处理线程池 + 启动检测工作线程。
     * 由 runAuth() 在远程认证通过后调用。
     * 若设置了 waitBeforePrepare，先等待再起线程。
     */
    private void initNative() {
        // A release that ran while auth was in flight stops native init here, before any handle,
        // queue or pool is created.
        if (released) return;
        Logger.log("sdk auth success");
        reportState(DetectStage.NATIVE_INIT_START);

        if (assets == null) return;

        // A zero handle means the model failed to load. notifyAuthResult then records an error
        // code of "AUTH_" followed by MODEL_ERROR's string form, and no worker is started.
        nativeHandle = DeviceIdentity.initAssets(assets);
        if (nativeHandle == 0L) {
            reportState(DetectStage.NATIVE_INIT_FAILED);
            notifyAuthResult(false, EventMonitor.MODEL_ERROR.toString(), "model error");
        } else {
            // Capacities must be positive, or LinkedBlockingQueue throws IllegalArgumentException.
            // The drop-oldest checks compare against these same getFrameQueueSize and
            // getResultQueueSize values.
            frameQueue = new LinkedBlockingQueue(DeviceIdentity.getFrameQueueSize());
            resultQueue = new LinkedBlockingQueue(DeviceIdentity.getResultQueueSize());
            preprocessExecutor = Executors.newFixedThreadPool(DeviceIdentity.getWorkerCount() + 1);
            reportState(DetectStage.NATIVE_INIT_SUCCESS);
            reporter.putThreadConfig();
            // Success reaches the callback before both waits and before startWorkers, so for that
            // time offerCameraFrame still returns false because detectWorker is null.
            notifyAuthResult(true, "", "");

            // Two waits run back to back on the auth thread before the workers start: first
            // waitBeforePrepare, then getPrepareWaitMs() ms. During the second wait, the listener
            // shows a persistent FACENOTCENTER hint. An interrupted wait is reported, and the
            // workers still start.
            if (waitBeforePrepare != 0L) {
                reportState(DetectStage.WAIT_BEFORE_PREPARE);
                try {
                    Thread.sleep(waitBeforePrepare);
                } catch (Throwable t) {
                    reportState(DetectStage.WAIT_BEFORE_PREPARE_ERROR);
                    reportError(t);
                }
            }
            // A value of zero or less skips the second wait and its hint entirely.
            int prepareWait = DeviceIdentity.getPrepareWaitMs();
            if (prepareWait > 0) {
                reportEvent("prepare_wait_start");
                try {
                    if (listener != null) {
                        DetectionEvent event = new DetectionEvent(DetectCode.FACENOTCENTER);
                        event.persistent = true;
                        listener.onAction(event);
                    }
                    Thread.sleep(prepareWait);
                } catch (Throwable t) {
                    reportError(t);
                }
                reportEvent("prepare_wait_finished");
            }
            // Runs on the auth thread after both sleeps, so the DetectWorker starts only once the
            // waits are over.
            startWorkers();
        }
    }

    /**
     * Blocks the caller of release until the DetectWorker loop exits. That loop sees running ==
     * false within one 30 ms poll or after the frame it is processing.
     */
    private void joinDetectWorker() {
        try {
            if (detectWorker != null) {
                detectWorker.join();
                detectWorker = null;
            }
        } catch (Throwable t) {
            reportError(t);
        }
    }

    /**
     * shutdown() interrupts nothing; preprocess tasks end only because release has already cleared
     * running.
     */
    private void shutdownExecutor() {
        try {
            if (preprocessExecutor != null) preprocessExecutor.shutdown();
        } catch (Throwable t) {
            reportError(t);
        }
    }

    // ========== 检测线程 ==========

    /**
     * 启动 DetectWorker + 若干个 PreprocessThread。
     * 若 shouldAutoCheck() 为假，还会起 AutoCheckThread。
     */
    private void startWorkers() {
        // The detectWorker null check keeps a single DetectWorker per detector. running is set
        // before start() so that the new thread's loop does not exit at once.
        if (released) return;
        if (detectWorker == null) {
            try {
                running = true;
                detectWorker = new DetectWorker();
                detectWorker.start();
                if (!shouldAutoCheck()) {
                    autoCheckThread = new AutoCheckThread();
                    autoCheckThread.start();
                }
                reportState(DetectStage.DETECTOR_STARTED);
            } catch (Throwable t) {
                reportState(DetectStage.DETECTOR_START_ERROR);
                reportError(t);
            }
        }
        try {
            // released is rechecked before each submit, so a release that starts during this loop
            // stops further preprocess tasks from being queued.
            if (released || preprocessExecutor.isShutdown()) return;
            for (int i = 0; i < DeviceIdentity.getWorkerCount(); i++) {
                if (released || preprocessExecutor.isShutdown()) return;
                preprocessExecutor.submit(new PreprocessThread());
            }
            reportState(DetectStage.PRE_PROCESS_WORKER_STARTED);
        } catch (Throwable t) {
            reportState(DetectStage.PRE_PROCESS_WORKER_START_ERROR);
            reportError(t);
        }
    }

    /**
     * 用最佳帧请求人脸元数据，并记录结果。
     */
    private VerifyResponse fetchFaceMetaData(String bestFrame, String riskFrame) {
        // Action thumbnails come from the worker only when blink capture is enabled, and the face
        // crop is sent only when DeviceIdentity reports authorization; otherwise it stays empty.
        List images = new ArrayList();
        DetectWorker worker = detectWorker;
        if (worker != null) {
            images = worker.getFrameImages();
        }
        String faceImage = "";
        if (DeviceIdentity.isAuthorized()) {
            faceImage = distantFrame.encodeFaceCrop();
        }
        // buildRiskInfo finalizes the full session report as a side effect before the verify
        // request is sent.
        JSONObject riskInfo = buildRiskInfo();
        String eyeImage = null;
        if (eyeClosedFrame != null) {
            eyeImage = eyeClosedFrame.encodeScaledFrame();
        }
        JSONArray warnList = LogBuffer.getWarnList();
        VerifyResponse result = VerifyHelper.requestVerify(bestFrame, riskFrame, eyeImage, faceImage, images, riskInfo, warnList);
        if (result.success) {
            reportState(DetectStage.GET_FACE_META_DATA_SUCCESS);
            faceMetaResult = result;
            String savedBestFrame = null;
            if (distantFrame != null) {
                savedBestFrame = distantFrame.encodeCurrentFrame();
            }
            // On success the session keeps both tokens, the full encoding of the current distant
            // frame and the value from LivenessJNI.O00000(). The eye image and face crop are
            // stored through setTransactionId and setMerchantId.
            LivenessState.setSession(bestFrame, riskFrame, savedBestFrame, LivenessJNI.O00000(), result);
            LivenessState.setTransactionId(eyeImage);
            LivenessState.setMerchantId(faceImage);
        } else {
            reportState(DetectStage.GET_FACE_META_DATA_FAILED);
            // All four response fields are joined into one string, for example
            // "transactionId:t1,code:500,message:m,data:null".
            reporter.putFaceMetaFailedResponse("transactionId:" + result.transactionId + ",code:" + result.code + ",message:" + result.message + ",data:" + result.data);
            LivenessState.setSession(null, null, null, null, result);
        }
        // For example, code "500" gives error code "CHECKING_500".
        if (!result.success) LivenessState.setErrorCode("CHECKING_" + result.code);
        // Both outcomes end upload timing and pass the result to the reporter before returning.
        reporter.stopUploading();
        reporter.onUploadResult(result);
        return result;
    }

    /**
     * 上报阶段事件
     */
    private void reportState(DetectStage state) {
        // Event names are lower-cased enum names; for example AUTH_START is logged as
        // "auth_start".
        reportStateValue(state, null);
    }

    /**
     * 上报阶段事件(使用 DetectStage 常量), 可附带数值
     */
    private void reportStateValue(DetectStage state, Object score) {
        reporter.addEvent(state.name().toLowerCase(), score);
    }

    /**
     * 上报埋点事件(使用 action 名称)
     */
    private void reportEvent(String action) {
        reportEventValue(action, null);
    }

    /**
     * 同上, 可附带数值
     */
    private void reportEventValue(String action, Object score) {
        // Unlike reportStateValue, the action name is passed through unchanged, so callers build
        // names such as "blink_start" themselves.
        reporter.addEvent(action, score);
    }

    /**
     * 通知上层认证结果
     */
    private void notifyAuthResult(boolean success, String code, String message) {
        // Only failures touch LivenessState. NO_RESPONSE maps to the bad-network error, and the
        // message becomes the display name.
        if (!success) {
            if ("NO_RESPONSE".equals(code)) {
                LivenessState.setError(EventMonitor.AUTH_BAD_NETWORK);
            } else {
                // NO_RESPONSE is recorded as a bad-network error. Any other code becomes error
                // code "AUTH_<code>", for example "AUTH_401".
                LivenessState.setErrorCode("AUTH_" + code);
            }
            LivenessState.setDisplayName(message);
        }

        // The callback is read once into a local, so a release that nulls the field between the
        // check and the call cannot cause a null dereference.
        DetectionCallback c = callback;
        if (c != null) {
            c.onAuthResult(success, code, message);
        }
    }

    /**
     * 汇总帧率、计数与模型日志, 生成会话上报数据
     */
    private JSONObject collectSessionInfo(boolean full) {
        // Gathers FPS, frame counts and poll-timeout counts into the reporter before finishing it.
        // full selects finishReport (metadata path) or finishReportLite (release path).
        reporter.putFrameFps(queueTimer.getFps());
        reporter.putPrepareModelFps(prepareTimer.getFps());
        reporter.putActionModelFps(actionTimer.getFps());
        reporter.putFrameCounts(receivedFrameCount.get(), droppedResultCount.get(), detectedFrameCount.get());
        reporter.putThreadWaitTimes(emptyFrameWaits.get(), emptyResultWaits.get());
        try {
            // A session log that looks like JSON is stored as a parsed object, anything else as a
            // raw string; a parse failure is only reported and the report still finishes.
            String log = LivenessJNI.getSessionLog();
            if (JsonUtils.isJson(log)) {
                reporter.put("session_level_model_log", new JSONObject(log));
            } else {
                reporter.put("session_level_model_log", log);
            }
        } catch (Exception e) {
            reportError(e);
        }
        if (full) {
            reporter.finishReport();
        } else {
            reporter.finishReportLite();
        }
        return reporter.getReport();
    }

    // ========== 远程认证 ==========

    /**
     * 远程认证编排: 采环境信息→DeviceIdentity.processJsonInput→解析response。
     * 成功→initNative→initDvToken; 失败→notifyAuthResult(false)
     */
    private void runAuth() {
        // Runs on the thread created by start(). The session and threshold are recorded before
        // auth so that even a failed auth produces a report.
        reporter.startSession();
        reportState(DetectStage.AUTH_START);
        reporter.setThreshold(threshold);
        Logger.log("auth checking");
        DetectionCallback c = callback;
        if (c != null) c.onAuthStart();

        String envInfo = DeviceInfo.getInfo();
        String rawJson = DeviceIdentity.processJsonInput(envInfo);
        if (!TextUtils.isEmpty(rawJson)) {
            // Newlines are stripped from the native JSON before it is parsed into VerifyResponse.
            rawJson = rawJson.replace("\n", "");
        }
        VerifyResponse response =
                JsonUtils.fromJson(rawJson, VerifyResponse.class);

        if (response.success) {
            DeviceIdentity.clearState();
            Analytics.track(ChannelInfo.getChannel(), "l", String.valueOf(DeviceIdentity.isRemoteSuccess()));
        }

        if (response.success) {
            reportState(DetectStage.AUTH_SUCCESS);
        } else {
            reportState(DetectStage.AUTH_FAILED);
        }
        reporter.setAuthResult(response.success, response.message);

        // initDvToken runs only after initNative returns, which means after its sleeps and worker
        // start. It also runs when the native model failed to load, because only auth success is
        // checked here.
        if (response.success) {
            initNative();
            initDvToken();
        } else {
            reporter.putAuthFailedResponse(rawJson);
            // Without a callback, a failed auth is only logged. With one, the message and
            // transactionId are joined, for example "invalid" and "t1" give "invalid-t1", and a
            // code such as 401 becomes error code "AUTH_401".
            if (callback != null) {
                LivenessState.setSession(null, null, null, null, response);
                notifyAuthResult(false, response.code, response.message + "-" + response.transactionId);
            } else {
                Logger.log(" sdk auth failed ");
            }
        }
    }

    /**
     * 动作阶段超时(ms)
     */
    private static long getDetectTimeout() {
        // Read again on every call, so a change to LivenessSdk.actionTimeoutMs affects both the
        // remaining-time value and the timeout check on the next frame.
        return LivenessSdk.actionTimeoutMs;
    }

    // ========== 帧池 ==========

    public boolean offerCameraFrame(byte[] yuv, Camera.Size size) {
        // Frames are refused until auth success has started the worker and after release has
        // nulled the queue or cleared running.
        if (frameQueue == null || detectWorker == null) return false;
        if (!running) return false;
        try {
            // Drop-oldest: with a capacity of 3 and 3 frames waiting, the head frame is removed
            // and counted as discarded, so the new frame fits at the tail. The timestamp is taken
            // when the frame is offered.
            if (frameQueue.size() == DeviceIdentity.getFrameQueueSize()) {
                frameQueue.poll();
                reporter.incrementDiscardFrame();
            }
            boolean accepted = frameQueue.offer(new TimestampedYuvImage(
                yuv, ImageFormat.NV21, size.width, size.height, null, System.currentTimeMillis()));
            // Camera size and the camera frame count are recorded whether or not the offer
            // succeeded.
            reporter.recordCameraSize(size);
            reporter.incrementCameraFrame();
            return accepted;
        } catch (Throwable t) {
            reportError(t);
            return false;
        }
    }

    /**
     * 准备阶段完成后是否直接结束检测(不进入动作阶段)。
     */
    boolean shouldAutoCheck() {
        // Because this returns true, onPrepareFinished ends detection as soon as the prepare stage
        // completes, and startWorkers never creates AutoCheckThread.
        return true;
    }

    /**
     * 把最佳远景帧(distantFrame)编码为全尺寸 base64 token
     */
    public String getBestFrameToken() {
        // Returns null before the worker starts, after release has joined it, or while no distant
        // frame has been captured.
        DetectWorker worker = detectWorker;
        if (worker == null) return null;
        String token = null;
        if (distantFrame != null) {
            token = distantFrame.encodeFullFrame();
        }
        return token;
    }

    /**
     * 获取人脸元数据结果, 已获取过则直接返回缓存结果
     */
    public VerifyResponse getFaceMetaData() {
        // Every call that is not answered from the cache logs a start event, and a failed one also
        // records its failure, so repeated calls after a failure add events again.
        if (faceMetaResult != null) {
            return faceMetaResult;
        }
        reportState(DetectStage.GET_FACE_META_DATA_START);
        reporter.startUploading();
        VerifyResponse result = new VerifyResponse();

        String bestFrame = getBestFrameToken();
        String riskFrame = null;
        if (nearFrame != null) {
            riskFrame = nearFrame.encodeRiskFrame();
        }
        // Both the distant full-frame token and the near risk frame are required; without either,
        // the call fails locally with NO_BEST_IMAGE and sends no request.
        if (bestFrame == null || riskFrame == null) {
            result.code = "NO_BEST_IMAGE";
            result.message = "not get best image(sdk message)";
            LivenessState.setError(EventMonitor.NO_UPLOAD_IMAGE);
            reportEvent(DetectStage.GET_FACE_META_DATA_FAILED.name().toLowerCase() + "_no_best_image");
            reporter.stopUploading();
            reporter.onUploadResult(result);
            return result;
        }

        // In save-image mode no request is sent. A success result is built and cached, and the
        // local frame encodings go into LivenessState instead.
        if (DeviceIdentity.isSaveImageEnabled()) {
            reportEvent(DetectStage.GET_FACE_META_DATA_SUCCESS.name().toLowerCase() + "_offline");
            result.success = true;
            faceMetaResult = result;
            String distantFrameImg = null;
            if (distantFrame != null) {
                distantFrameImg = distantFrame.encodeCurrentFrame();
            }
            // 离线模式: 不发起元数据请求, 直接记录本地帧
            LivenessState.setSession(bestFrame, riskFrame, distantFrameImg, "", result);
            LivenessState.setMerchantId(distantFrame.encodeFaceCrop());
            String eyeImage = null;
            if (eyeClosedFrame != null) {
                eyeImage = eyeClosedFrame.encodeScaledFrame();
            }
            LivenessState.setTransactionId(eyeImage);
            return result;
        }

        // 非离线模式: 请求人脸元数据
        return fetchFaceMetaData(bestFrame, riskFrame);
    }

    /**
     * 清空日志列表、注册 callback 并在新线程中进行远程认证。
     */
    public void start(LivenessStep initialStep, DetectionCallback callback) {
        // The callback is replaced before the already-init check, so the ALREADY_INIT failure goes
        // to the new callback, and the log lists are cleared even when the start is refused.
        LogBuffer.clearLists();  // 清空上轮累积的日志列表
        this.callback = callback;
        if (detectWorker != null) {
            notifyAuthResult(false, EventMonitor.ALREADY_INIT.toString(), "already init");
            return;
        }
        // Auth runs on its own thread because initNative can sleep for both prepare waits before
        // the workers start.
        new Thread() {
            public void run() {
                reportState(DetectStage.INIT);
                // Assigned before runAuth on this thread; Thread.start then makes the value
                // visible to the DetectWorker it later starts.
                currentStep = initialStep;
                runAuth();
            }
        }.start();
    }

    /**
     * 统一释放入口: 上报 DETECTOR_RELEASE_START → 结束运行态 → 关闭 executor/detectWorker/
     * native handle → 上报 DETECTOR_RELEASE_FINISHED → 非离线模式下提交会话信息。
     * 用 released 标志防止重复释放。
     */
    public synchronized void release() {
        // synchronized plus the released flag make any second call return at once.
        if (released) return;
        // An error message still equal to UNDEFINED means nothing has failed yet, so closing the
        // session is recorded as the user giving up.
        if (EventMonitor.UNDEFINED.name().equals(LivenessState.getErrorMessage())) {
            // 尚未记录任何错误时, 归因为用户放弃
            LivenessState.setError(EventMonitor.USER_GIVE_UP);
            reporter.setFailedReason("user_give_up");
        }
        reportState(DetectStage.DETECTOR_RELEASE_START);
        // Set before shutdown so that an initNative or startWorkers still running on the auth
        // thread bails out at its next check.
        released = true;
        try {
            LivenessState.setStartTime(reporter.uploadElapsedMs());
            if (detectWorker != null) {
                // running still true means detection neither succeeded nor failed, so the session
                // is counted as given up, along with whether the prepare stage had finished.
                if (running) {
                    LivenessState.setError(EventMonitor.USER_GIVE_UP);
                    reporter.onGiveUp(detectWorker.prepared);
                }
                running = false;
            }
            // running is already false, so the preprocess tasks and the DetectWorker both leave
            // their loops; the join then waits for the worker before the native handle is freed
            // under it.
            shutdownExecutor();
            joinDetectWorker();
            if (callback != null) {
                callback = null;
            }
            if (nativeHandle != 0L) {
                DeviceIdentity.releaseHandle(nativeHandle);
                nativeHandle = 0L;
            }
            // Only frameQueue is nulled, which is enough for offerCameraFrame and the preprocess
            // loops to stop using it.
            frameQueue = null;
        } catch (Throwable t) {
            reportError(t);
        }
        reportState(DetectStage.DETECTOR_RELEASE_FINISHED);
        // The session log is sent only outside save-image mode; collectSessionInfo(false) finishes
        // it with the lite report.
        if (!DeviceIdentity.isSaveImageEnabled()) {
            SessionLogSender.send(collectSessionInfo(false).toString(), appContext);
            LivenessBootstrap.start(appContext);
        }
    }

    // ========== 监听器注册 ==========

    /**
     * 注册活体状态机监听 → 接收 onAction/onRemainTime/onNextAction/onError/onPrepared。
     */
    public void setListener(DetectionListener listener) {
        // Callbacks arrive off the caller's thread: the prepare-wait hint from the auth thread,
        // everything else from the DetectWorker.
        this.listener = listener;
    }

    /**
     * 设置准备阶段开始前的等待时长(ms)
     */
    void setWaitBeforePrepare(long ms) {
        this.waitBeforePrepare = ms;
    }

    // 设置椭圆框配置监听, 检测过程中回传 native 的椭圆框配置
    void setEllipseListener(EllipseListener listener) {
        // The config is fetched from native and passed on for each frame that reaches the end of
        // handleResult, which excludes capture-stage frames and frames that caused a reset.
        this.ellipseListener = listener;
    }

    // ========== 错误上报 ==========

    void reportError(Throwable t) {
        // Reads the reporter once into a local and does nothing when it is null, so it can be
        // called from any thread.
        LivenessReport r = reporter;
        if (r != null) {
            r.logException(t);
        }
    }

    /**
     * Only records the flag in the report through putUiCallbackResult.
     */
    void setDebugMode(boolean enabled) {
        reporter.putUiCallbackResult(enabled);
    }

    /**
     * onAuthStart is called on the auth thread before auth, and onAuthResult carries the auth or
     * native-init outcome, or the ALREADY_INIT refusal from start().
     */
    public interface DetectionCallback {
        void onAuthStart();

        void onAuthResult(boolean success, String code, String message);
    }

    /**
     * The step returned by onNextAction becomes currentStep; returning DONE from an OK_ACTIONDONE
     * event ends detection as a success.
     */
    public interface DetectionListener {
        void onAction(DetectionEvent event);

        LivenessStep onNextAction(DetectionEvent event);

        void onRemainTime(long ms);

        void onError(ErrorType error);

        void onPrepared();
    }

    /**
     * The DetectWorker produces TIMEOUT from its stage timer and FACEMISSING, MULTIPLEFACE and
     * MUCHMOTION from the matching ERROR_ codes; each one ends detection.
     */
    public enum ErrorType {
        TIMEOUT,
        WEAKLIGHT,
        STRONGLIGHT,
        FACEMISSING,
        MULTIPLEFACE,
        MUCHMOTION
    }

    /**
     * 活体检测动作枚举; value 传给 native 检测
     */
    public enum LivenessStep {
        /**
         * value is what native inference receives, and declaration order does not follow it (DONE
         * is 6, AIMLESS is 5). Lower-cased names build events such as "blink_finished".
         */
        NONE(0),
        BLINK(1),
        MOUTH(2),
        POS_YAW(3),
        DONE(6),
        AIMLESS(5);
        private int value;

        LivenessStep(int value) {
            this.value = value;
        }
    }

    /**
     * 检测提示码
     */
    public enum DetectCode {
        /**
         * handleAction maps the three ERROR_ codes to failures and OK_ACTIONDONE to a stage
         * advance, and turns OK in BLINK_DETECTION into PLEASE_BLINK. initNative sends
         * FACENOTCENTER as the persistent prepare-wait hint.
         */
        FACEMISSING,
        FACELARGE,
        FACESMALL,
        FACENOTCENTER,
        FACENOTFRONTAL,
        FACENOTSTILL,
        CHECK_FACE_FRONTAL,
        WARN_MULTIPLEFACES,
        WARN_EYE_OCCLUSION,
        WARN_MOUTH_OCCLUSION,
        FACECAPTURE,
        FACEINACTION,
        OK_ACTIONDONE,
        ERROR_MULTIPLEFACES,
        ERROR_FACEMISSING,
        ERROR_MUCHMOTION,
        OK_COUNTING,
        OK_DEFAULT,
        WARN_MOTION,
        WARN_LARGE_YAW,
        WARN_MOUTH_OCCLUSION_IN_MOTION,
        WARN_FACE_BIAS_RIGHT,
        WARN_FACE_BIAS_LEFT,
        WARN_FACE_BIAS_BOTTOM,
        WARN_FACE_BIAS_UP,
        WARN_WEAKLIGHT,
        WARN_TOOLIGHT,
        OK,
        PLEASE_BLINK,
        MOVE_TOO_FAST
    }

    // ========== 校准+上报 ==========

    /**
     * 检测主循环(消费预处理结果 + 校准 + 动作切换 + 上报)。
     * prepared 之前为准备阶段, 之后为动作阶段。
     */
    class DetectWorker extends Thread {

        /**
         * Each of these holds the latest frontal thumbnail taken during its action step,
         * overwritten frame by frame; getFrameImages returns them in blink, mouth, yaw order.
         */
        private volatile String blinkFrame;
        private volatile String mouthFrame;
        private volatile String posYawFrame;
        /**
         * Volatile because PreprocessThread, AutoCheckThread and release read it from other
         * threads; it switches timers, timeouts and thumbnail capture to the action phase.
         */
        private volatile boolean prepared;
        /**
         * Set on the first NEAR_FACE_CALIBRATE frame and cleared only by resetDistantState, so a
         * later DISTANT_FACE_CALIBRATE frame counts as a rollback.
         */
        private volatile boolean calibrating = false;

        /**
         * When true, the next frame reaching handleAction finishes the current action through
         * finishIfForced.
         */
        boolean forceFinish = false;
        double distantScore;   // DISTANT_FACE_CAPTURE 阶段最高分(最佳远景帧)
        double nearScore;      // NEAR_FACE_CAPTURE 阶段最高分(最佳近景帧)
        double eyeClosedScore;   // 闭眼帧最高分

        /**
         * Start of the current stage: set when the thread starts and reset by startStageTimer. It
         * is the base for both the timeout check and the remaining-time callback.
         */
        private long stageStartTime;
        /**
         * Guards the one-time first-frame and prepare-start events so they fire on the first
         * dequeued frame, not when the thread starts.
         */
        private boolean firstFrameSeen = false;

        DetectWorker() {
            super("liveness_worker");
        }

        /**
         * Returns an empty list when blink capture is disabled; otherwise it returns up to three
         * thumbnails, skipping missing ones. On an exception it reports it and returns what it has
         * collected so far.
         */
        private List getFrameImages() {
            ArrayList paths = new ArrayList();
            try {
                if (!DeviceIdentity.isBlinkEnabled()) return paths;
                if (detectWorker.blinkFrame != null) {
                    paths.add(detectWorker.blinkFrame);
                }
                if (detectWorker.mouthFrame != null) {
                    paths.add(detectWorker.mouthFrame);
                }
                if (detectWorker.posYawFrame != null) {
                    paths.add(detectWorker.posYawFrame);
                }
            } catch (Throwable t) {
                reportError(t);
            }
            return paths;
        }

        /**
         * 单帧检测: JNI 推理 + 抓取动作 thumbnail。
         */
        private ServerResponse detectFrame(FrameData frame) {
            // modelCost times only the native call; a start of 1000 ms and an end of 1042 ms give
            // 42.
            long start = System.currentTimeMillis();
            String rawResult = DeviceIdentity.processFrame(nativeHandle, frame.data, frame.width, frame.height, currentStep.value);
            ServerResponse response = new ServerResponse();
            response.modelCost = (int) (System.currentTimeMillis() - start);
            response.parseResponse(rawResult);
            response.compressCost = frame.compressCost;
            // The detected face is stored on the frame, so later users of the best-frame fields
            // see the face data from the same inference.
            frame.face = response.faceInfo;
            if (DeviceIdentity.isBlinkEnabled() && response.faceInfo != null && prepared && response.frontal) {
                if (currentStep != null) {
                    String frameJpg = frame.encodeThumbnail();
                    // NONE, DONE and AIMLESS match no case, so no thumbnail is kept for them.
                    switch (currentStep) {
                        case BLINK:
                            blinkFrame = frameJpg;
                            break;
                        case MOUTH:
                            mouthFrame = frameJpg;
                            break;
                        case POS_YAW:
                            posYawFrame = frameJpg;
                            break;
                    }
                }
            }
            return response;
        }

        /**
         * 处理检测结果: 校准阶段回滚/重置、各阶段最佳帧选择、准备完成判定。
         */
        private void handleResult(FrameData frame, ServerResponse response) {
            // 进入近景校准后, 再回到远景校准视为回滚
            if (response.curStage == FrameStep.NEAR_FACE_CALIBRATE) {
                // calibrating stays set across frames until a reset clears it.
                calibrating = true;
            }
            // Once near calibration has been seen, returning to distant calibration clears both
            // best frames; a result code of FACESMALL gives the reason "ROLL_BACK_FACESMALL".
            if (calibrating && response.curStage == FrameStep.DISTANT_FACE_CALIBRATE) {
                resetAll("ROLL_BACK_" + response.resultCode);
                reporter.onRollback(response.resultCode);
                return;
            }
            // Distant calibration with a distant frame already captured, but before any near
            // calibration, also clears everything, using the result code itself as the reason.
            if (response.curStage == FrameStep.DISTANT_FACE_CALIBRATE && distantFrame != null) {
                resetAll(response.resultCode);
                return;
            }
            // Near calibration with a near frame already captured clears only the near frame, so
            // the distant frame survives.
            if (response.curStage == FrameStep.NEAR_FACE_CALIBRATE && nearFrame != null) {
                resetNearState(response.resultCode);
                return;
            }
            // This block does not return, so the same frame can also become the best distant or
            // near frame below. No reset touches eyeClosedScore, so after a reset a new eye-closed
            // frame must still beat the highest score seen in the session.
            if (response.eyeClosed
                    && (response.curStage == FrameStep.NEAR_FACE_CAPTURE
                    || response.curStage == FrameStep.DISTANT_FACE_CAPTURE
                    || response.curStage == FrameStep.BLINK_DETECTION)
                    && DeviceIdentity.isFaceDetectEnabled()) {
                // 闭眼帧: 保留得分最高的一帧
                if (response.blinkCaptureScore > 0 && response.blinkCaptureScore > eyeClosedScore) {
                    // onStageStart fires only for the first eye-closed frame kept in the session.
                    if (eyeClosedFrame == null) {
                        reporter.onStageStart(response.curStage);
                    }
                    eyeClosedScore = response.blinkCaptureScore;
                    eyeClosedFrame = frame;
                    reportStateValue(DetectStage.EYE_CLOSED_FACE_CAPTURED_CHANGED, response.blinkCaptureScore);
                    reporter.put("eye_closed_captured_stage", response.curStage);
                }
            }
            // distantScore starts at 0, so the first positive score wins; with scores 0.6, 0.8 and
            // 0.7, the 0.8 frame is kept. Capture frames return early and skip both the ellipse
            // callback and the prepare check.
            if (response.curStage == FrameStep.DISTANT_FACE_CAPTURE) {
                if (response.faceInfo == null) return;
                if (response.faceInfo.score > 0) {
                    if (distantFrame == null) {
                        reporter.onStageStart(response.curStage);
                    }
                    if (response.faceInfo.score > distantScore) {
                        distantScore = response.faceInfo.score;
                        distantFrame = frame;
                        reportStateValue(DetectStage.DISTANT_FACE_CAPTURED_CHANGED, response.faceInfo.score);
                    }
                }
                return;
            }
            if (response.curStage == FrameStep.NEAR_FACE_CAPTURE) {
                if (response.faceInfo == null) return;
                // Unlike distant capture, onStageStart fires only when a frame also beats the
                // current near score, which for the first positive score is the same frame.
                if (response.faceInfo.score > nearScore && response.faceInfo.score > 0) {
                    if (nearFrame == null) {
                        reporter.onStageStart(response.curStage);
                    }
                    nearScore = response.faceInfo.score;
                    nearFrame = frame;
                    reportStateValue(DetectStage.NEAR_FACE_CAPTURED_CHANGED, response.faceInfo.score);
                }
                return;
            }
            // 其他阶段: 向 app 回传椭圆框配置
            if (ellipseListener != null) {
                String config = LivenessJNI.getEllipseConfig(nativeHandle);
                ellipseListener.onEllipseConfig(config);
            }
            // The first FINAL frame with result OK ends the prepare stage; prepared then stays
            // true, so this runs once per worker.
            if (!prepared && response.curStage == FrameStep.FINAL && DetectCode.OK == response.resultCode) {
                onPrepareFinished();
            }
        }

        /**
         * 处理检测动作: 构建 event + 判断成功/失败/继续
         */
        private void handleAction(FrameData frame, ServerResponse response) {
            // Runs for every frame, including the prepare stage, so an ERROR_ code during
            // preparation also ends detection.
            DetectCode code = response.resultCode;
            if (response.curStage == FrameStep.BLINK_DETECTION && code == DetectCode.OK) {
                code = DetectCode.PLEASE_BLINK;
            }
            DetectionEvent event = new DetectionEvent(code);
            event.faceInfo = response.faceInfo;
            event.debugInfo = response.debugInfo;
            if (listener != null) {
                listener.onAction(event);
            }
            // 强制结束时直接以当前帧完成
            if (finishIfForced(frame, event)) return;
            // Required because a switch on a null enum throws NullPointerException.
            if (code == null) return;
            ErrorType error;
            switch (code) {
                case ERROR_FACEMISSING:
                    error = ErrorType.FACEMISSING;
                    break;
                case ERROR_MULTIPLEFACES:
                    error = ErrorType.MULTIPLEFACE;
                    break;
                case ERROR_MUCHMOTION:
                    error = ErrorType.MUCHMOTION;
                    break;
                case OK_ACTIONDONE:
                    if (currentStep != null) {
                        reportEvent(currentStep.name().toLowerCase() + "_finished");
                    }
                    if (listener != null) {
                        currentStep = listener.onNextAction(event);
                    }
                    finishStage(frame);
                    return;
                default:
                    return;
            }
            reportDetectError(error);
        }

        /**
         * Clears both best frames; the calibrating flag is reset as part of the distant reset.
         */
        private void resetAll(Object reason) {
            resetDistantState(reason);
            resetNearState(reason);
            skipStage(reason);
        }

        private void resetDistantState(Object reason) {
            calibrating = false;
            distantScore = 0.0;
            distantFrame = null;
            reporter.onDistantFaceCleared(reason);
            skipStage(reason);
        }

        private void skipStage(Object reason) {
            // 不做任何处理
        }

        private void resetNearState(Object reason) {
            nearScore = 0.0;
            nearFrame = null;
            reporter.onNearFaceCleared(reason);
            skipStage(reason);
        }

        /**
         * 若设置了 forceFinish, 直接以当前帧完成动作。
         */
        private boolean finishIfForced(FrameData frame, DetectionEvent event) {
            // A forced finish makes the current frame the distant frame and passes its raw
            // encoding to buildVerifyRequest with empty values for the other fields. The step
            // becomes DONE unless the listener returns another one.
            if (!forceFinish) return false;
            distantFrame = frame;
            // 外部触发结束: 其余参数用空值占位
            DeviceIdentity.buildVerifyRequest(frame.encodeRawFrame(), "", "", "", new ArrayList(), "1", new JSONObject(), new JSONArray());
            if (currentStep != null) {
                reportEvent(currentStep.name().toLowerCase() + "_finished");
            }
            currentStep = LivenessStep.DONE;
            if (listener != null) {
                currentStep = listener.onNextAction(event);
            }
            finishStage(frame);
            return true;
        }

        /**
         * 动作检测成功后的统一收尾: 记录 stage 成功 → 进入下一阶段或上报 detectionSucceeded。
         */
        private void finishStage(FrameData frame) {
            // A DONE step stops the loop as a success. Any other step starts a new stage timer,
            // which restarts the action timeout.
            reporter.onActionPassed();
            reporter.setStage(currentStep);
            if (currentStep == LivenessStep.DONE) {
                reporter.onDetectionSucceeded();
                running = false;
            } else {
                startStageTimer();
            }
        }

        /**
         * 动作阶段检测失败: 记录 warning + 上报 detectionFailed + 通知 listener.onError。
         */
        private void reportDetectError(ErrorType error) {
            // Clearing running ends the DetectWorker and preprocess loops, after which
            // offerCameraFrame refuses frames.
            LivenessState.reportWarning(error);
            reporter.onDetectionFailed(error, prepared);
            if (listener != null) {
                listener.onError(error);
            }
            running = false;
        }

        /**
         * 启动当前动作 stage 计时器。
         */
        private void startStageTimer() {
            // Resetting stageStartTime gives each action step a full getDetectTimeout() from this
            // point.
            stageStartTime = System.currentTimeMillis();
            reporter.setDetectStartTime(stageStartTime);
            if (currentStep != null) {
                reportEvent(currentStep.name().toLowerCase() + "_start");
            }
        }

        /**
         * 准备阶段完成(prepared=true): 通知 listener, 按 shouldAutoCheck() 结束检测或开始动作阶段。
         */
        private void onPrepareFinished() {
            // With shouldAutoCheck() true, detection ends here; the step returned by onNextAction
            // is stored, but the loop stops at its running check.
            prepared = true;
            if (listener != null) {
                listener.onPrepared();
            }
            reporter.putPrepareDuration();
            reportState(DetectStage.PREPARE_FINISHED);
            if (shouldAutoCheck()) {
                reporter.onDetectionSucceeded();
                running = false;
                if (listener != null) {
                    currentStep = listener.onNextAction(new DetectionEvent(DetectCode.OK));
                }
            } else {
                reporter.setStage(currentStep);
                startStageTimer();
            }
        }

        /**
         * 每帧完成推理后上报: prepared 后额外采样该帧。
         */
        private void reportFrame(FrameData frame, ServerResponse response) {
            // Frames are sampled only after preparation, while every frame goes to handleResponse
            // together with the prepared flag.
            if (prepared) {
                reporter.sampleFrame(frame, response);
            }
            reporter.handleResponse(frame, response, prepared);
        }

        // ========== 主循环 ==========

        /**
         * 从 resultQueue 取出预处理帧, 依次送 JNI 推理 → 结果处理 → 动作回调 → 超时判定。
         * timeout = prepared ? 动作阶段超时 : faceTimeoutMs
         */
        @Override
        public void run() {
            // The prepare timeout counts from thread start, so time spent waiting for the first
            // frame also counts toward faceTimeoutMs.
            stageStartTime = System.currentTimeMillis();
            while (running) {
                try {
                    if (currentStep == LivenessStep.DONE) break;
                    long loopStart = System.currentTimeMillis();
                    // The 30 ms poll bounds how long the loop takes to notice that running was
                    // cleared. An empty poll skips the timeout check, so no timeout fires while
                    // resultQueue stays empty.
                    FrameData frame = (FrameData) resultQueue.poll(30, TimeUnit.MILLISECONDS);
                    if (frame == null) {
                        emptyResultWaits.incrementAndGet();
                        continue;
                    }
                    if (!firstFrameSeen) {
                        firstFrameSeen = true;
                        reportState(DetectStage.FIRST_FRAME_START_DETECT);
                        reporter.markPrepareStart();
                        reportState(DetectStage.PREPARE_START);
                    }
                    if (prepared && listener != null) {
                        // For example, a start at 10000 ms, an 8000 ms timeout and a current time
                        // of 15000 ms report 3000; the value can be negative if the timeout passed
                        // since the last frame.
                        listener.onRemainTime(stageStartTime + getDetectTimeout() - System.currentTimeMillis());
                    }
                    ServerResponse response = detectFrame(frame);
                    (prepared ? actionTimer : prepareTimer).addInterval(response.modelCost);
                    int sequence = detectedFrameCount.incrementAndGet();
                    reportFrame(frame, response);
                    reporter.putModelFps(sequence);
                    reporter.recordModelCost(response.modelCost, sequence, (int) (System.currentTimeMillis() - loopStart));
                    // handleResult runs first so that best frames and prepared are updated before
                    // the listener sees the event; handleAction runs even when handleResult
                    // returned early.
                    handleResult(frame, response);
                    handleAction(frame, response);
                    queueTimer.tick();
                    // Stops here after success or failure so that no TIMEOUT is reported over a
                    // result already reached.
                    if (!running) break;
                    // The limit is faceTimeoutMs before preparation and the action timeout after
                    // it. For example, a 20000 ms limit with 20010 ms elapsed reports TIMEOUT and
                    // clears running.
                    if (System.currentTimeMillis() - stageStartTime < (prepared ? getDetectTimeout() : LivenessSdk.faceTimeoutMs))
                        continue;
                    reportDetectError(ErrorType.TIMEOUT);
                } catch (Throwable t) {
                    reportError(t);
                }
            }
        }
    }

    /**
     * prepared 后把最佳远景/近景帧编码交给 native, 只执行一次。
     */
    private class AutoCheckThread extends Thread {
        @Override
        public void run() {
            // Polls every 200 ms until preparation, then decodes the base64 full, risk and crop
            // encodings back to bytes for LivenessJNI.Ooooo0 and sets stopped. It exits without a
            // call if no distant frame exists.
            while (running && !stopped) {
                if (detectWorker.prepared) {
                    if (distantFrame == null) {
                        return;
                    }
                    String full = distantFrame.encodeFullFrame();
                    String risk = nearFrame.encodeRiskFrame();
                    String crop = distantFrame.encodeFaceCrop();
                    LivenessJNI.Ooooo0(Base64.decode(full, Base64.NO_WRAP), Base64.decode(risk, Base64.NO_WRAP), Base64.decode(crop, Base64.NO_WRAP));
                    stopped = true;
                }
                try {
                    Thread.sleep(200L);
                } catch (Throwable t) {
                    reportError(t);
                }
            }
            super.run();
        }
    }

    // ========== 预处理 ==========

    /**
     * 预处理工作线程: 从 frameQueue 取帧 → 转换 → offer 到 resultQueue。
     */
    class PreprocessThread extends Thread {
        /**
         * Instances are submitted to the executor as Runnables, so run() executes on a pool
         * thread, and the name given here is not the name of the thread that runs it.
         */
        PreprocessThread() {
            super("preprocess_camera_image");
        }

        @Override
        public void run() {
            super.run();
            try {
                while (running) {
                    // frameQueue is re-read every iteration because release sets it to null.
                    if (frameQueue != null) {
                        TimestampedYuvImage image = (TimestampedYuvImage) frameQueue.poll(30, TimeUnit.MILLISECONDS);
                        if (image == null) {
                            emptyFrameWaits.incrementAndGet();
                            continue;
                        }
                        // The second argument is true once the worker is prepared, or when no
                        // worker exists.
                        FrameData data = YuvConverter.convert(image,
                            detectWorker == null || detectWorker.prepared, threshold);
                        // Counts frames after conversion, and the count is the position used for
                        // compress FPS and cost.
                        int framePos = receivedFrameCount.incrementAndGet();
                        reporter.putCompressFps(framePos);
                        // The converted frame's compress cost is reported here and is later copied
                        // into the response's compressCost.
                        reporter.recordCompressCost(data.compressCost, framePos);
                        if (resultQueue != null) {
                            // 队列满时丢弃最老的结果, 再放入新结果
                            if (resultQueue.size() == DeviceIdentity.getResultQueueSize()) {
                                droppedResultCount.incrementAndGet();
                                resultQueue.poll();
                            }
                            resultQueue.offer(data);
                        }
                    }
                }
            } catch (Throwable t) {
                // Any exception ends this task's loop for good, and the other preprocess tasks
                // keep running.
                reportError(t);
            }
        }
    }
}
