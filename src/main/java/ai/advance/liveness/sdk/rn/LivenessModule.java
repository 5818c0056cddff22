/*
 * Exposes one promise-based method to JavaScript that opens LivenessActivity and settles the
 * promise from LivenessState after that screen is destroyed. startLiveness clears the shared
 * state, registers an application-wide lifecycle listener and then starts the screen, all on the
 * UI thread. The listener acts only when a LivenessActivity is destroyed, and it unregisters
 * itself then, so each call settles its promise once.
 */
package ai.advance.liveness.sdk.rn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import aai.liveness.activity.LivenessActivity;
import face.liveness.LivenessState;

/**
 * Starts the liveness screen for JavaScript. The screen always closes with RESULT_OK and leaves
 * its outcome in {@link LivenessState}, so the promise is settled with that state once the screen
 * is gone.
 */
public class LivenessModule extends ReactContextBaseJavaModule {

    LivenessModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        // JavaScript reaches this module under this name.
        return "LivenessModule";
    }

    /**
     * Resolves {success, livenessId, errorCode, message, base64Image}.
     */
    @ReactMethod
    public void startLiveness(final Promise promise) {
        final Activity activity = getReactApplicationContext().getCurrentActivity();
        // Without a current activity nothing can start the screen, so the promise is rejected at
        // once.
        if (activity == null) {
            promise.reject("NO_ACTIVITY", "no activity to start the liveness screen from");
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the results of an earlier run so this promise is not settled with stale
                // state.
                LivenessState.reset();
                final Application application = activity.getApplication();
                // The listener is registered before startActivity so that the destroy of the new
                // screen cannot be missed.
                application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                    @Override
                    public void onActivityDestroyed(Activity closed) {
                        // Destroys of other activities are ignored. The first LivenessActivity
                        // destroyed removes the listener and resolves the promise.
                        if (closed instanceof LivenessActivity) {
                            application.unregisterActivityLifecycleCallbacks(this);
                            promise.resolve(result());
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
                    }

                    @Override
                    public void onActivityStarted(Activity a) {
                    }

                    @Override
                    public void onActivityResumed(Activity a) {
                    }

                    @Override
                    public void onActivityPaused(Activity a) {
                    }

                    @Override
                    public void onActivityStopped(Activity a) {
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
                    }
                });
                activity.startActivity(new Intent(activity, LivenessActivity.class));
            }
        });
    }

    /**
     * Reads LivenessState at the moment the screen closes. success comes from whether the check
     * finished, and the other entries are strings copied from the state's getters.
     */
    private static WritableMap result() {
        WritableMap map = Arguments.createMap();
        map.putBoolean("success", LivenessState.isFinished());
        map.putString("livenessId", LivenessState.getUserId());
        map.putString("errorCode", LivenessState.getErrorMessage());
        map.putString("message", LivenessState.getConfigName());
        map.putString("base64Image", LivenessState.getSessionId());
        return map;
    }
}
