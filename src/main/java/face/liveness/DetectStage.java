/*
 * Names the lifecycle stages of one detection run: init, authorization, native init, detector and
 * frame-worker start-up, preparation with face-capture changes, face metadata retrieval, and
 * release. Most steps come with a matching failed or error constant. Only names and declaration
 * order are defined here, so any use of ordinal() or values() depends on this order.
 */
package face.liveness;

/**
 * 整个检测过程中的生命周期阶段
 */
enum DetectStage {
    BEFORE_INIT,
    INIT,
    /**
     * 发起授权
     */
    AUTH_START,
    /**
     * 授权成功
     */
    AUTH_SUCCESS,
    /**
     * 授权失败
     */
    AUTH_FAILED,
    /**
     * native begin init
     */
    NATIVE_INIT_START,
    /**
     * native init success
     */
    NATIVE_INIT_SUCCESS,
    /**
     * native init fail
     */
    NATIVE_INIT_FAILED,
    WAIT_BEFORE_PREPARE,
    /**
     * 在WAIT_BEFORE_PREPARE过程中出错
     */
    WAIT_BEFORE_PREPARE_ERROR,
    /**
     * 检测器启动成功
     */
    DETECTOR_STARTED,
    /**
     * 检测器启动失败
     */
    DETECTOR_START_ERROR,
    /**
     * 帧处理入口启动成功
     */
    PRE_PROCESS_WORKER_STARTED,
    /**
     * 帧处理入口启动失败
     */
    PRE_PROCESS_WORKER_START_ERROR,
    /**
     * 准备工作开始
     */
    PREPARE_START,
    FIRST_FRAME_START_DETECT,
    DISTANT_FACE_CAPTURED_CHANGED,
    NEAR_FACE_CAPTURED_CHANGED,
    EYE_CLOSED_FACE_CAPTURED_CHANGED,
    /**
     * 准备工作完成
     */
    PREPARE_FINISHED,
    GET_FACE_META_DATA_START,
    GET_FACE_META_DATA_SUCCESS,
    GET_FACE_META_DATA_FAILED,
    /**
     * 释放资源
     */
    DETECTOR_RELEASE_START,
    /**
     * 释放资源完成
     */
    DETECTOR_RELEASE_FINISHED
}
