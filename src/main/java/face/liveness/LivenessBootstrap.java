package face.liveness;

import android.content.Context;

import service.TaskBase;

/**
 * Starts a {@link RiskInfoProvider} task on a background thread when
 * {@link DeviceIdentity} reports that it is needed.
 */
class LivenessBootstrap {
    private LivenessBootstrap() {}

    private void runInBackground() {
        new Thread() {
            @Override
            public void run() {
                // The task runs on its own thread with no callback set here.
                TaskBase provider = new RiskInfoProvider();
                provider.setCallback(null);
                provider.execute();
                super.run();
            }
        }.start();
    }

    static void start(Context context) {
        new LivenessBootstrap().startIfNeeded(context);
    }

    void startIfNeeded(Context context) {
        // Returns before resetting when detection is skipped or native code is not ready, so state
        // is reset only right before a task starts.
        if (DeviceIdentity.isSkipped() || !DeviceIdentity.isNativeReady()) return;
        DeviceIdentity.resetState();
        runInBackground();
    }
}
