package face.liveness;

import android.content.Context;

class DeviceContext {
    private DeviceContext() {
    }
    /**
     * The caches are cleared only if submit did not throw. The catch then skips clearCache.
     */
    private void runCleanupThread(final String currentRoot, final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    LivenessCallback listener = new LivenessCallback(context);
                    listener.submit(currentRoot);
                    listener.clearCache();
                } catch (Exception ignore) {
                }
                super.run();
            }
        }.start();
    }

    static void scheduleCleanup(String currentRoot, Context context) {
        new DeviceContext().doCleanup(currentRoot, context);
    }

    void doCleanup(String currentRoot, Context context) {
        // resetState runs on the caller's thread before the background submit starts.
        DeviceIdentity.resetState();
        runCleanupThread(currentRoot, context);
    }
}
