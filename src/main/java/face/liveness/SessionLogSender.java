/*
 * Sends one session log on a new background thread. send creates an instance, calls
 * DeviceIdentity.resetState, then starts a thread that submits the JSON through a new
 * LivenessCallback and clears the LogBuffer lists. Exceptions on that thread are swallowed, so the
 * caller gets no result or failure signal.
 */
package face.liveness;

import android.content.Context;

class SessionLogSender {
    private SessionLogSender() {
    }
    private void sendInBackground(final String sessionJson, final Context context) {
        new Thread() {
            @Override
            public void run() {
                try {
                    LivenessCallback listener = new LivenessCallback(context);
                    listener.submit(sessionJson);
                    // Runs only if submit returns without throwing; otherwise the LogBuffer lists
                    // are kept.
                    listener.clearCache();
                } catch (Exception ignore) {
                }
                super.run();
            }
        }.start();
    }

    static void send(String sessionJson, Context context) {
        new SessionLogSender().resetAndSend(sessionJson, context);
    }

    void resetAndSend(String sessionJson, Context context) {
        DeviceIdentity.resetState();
        sendInBackground(sessionJson, context);
    }
}
