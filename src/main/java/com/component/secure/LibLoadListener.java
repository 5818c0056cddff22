/*
 * Turns library load callbacks into updates of DeviceContext's shared InitState, then wakes the
 * threads waiting on it. A failed load resets the state to UNINITIALIZED. A successful load passes
 * through IN_PROCESS while checkReady runs, then ends as INITIALIZED or UNINITIALIZED.
 */
package com.component.secure;

import android.util.Log;

final class LibLoadListener implements LibCallback {
    final DeviceContext deviceContext;

   LibLoadListener(DeviceContext deviceContext) {
      this.deviceContext = deviceContext;
   }

   @Override
   public final void onError(String error) {
        Log.d("deviceContext", "lib loaded failed with error " + error);
        // The state is reset before the waiters wake, so they see the failure when they resume.
        DeviceContext.getState().set(InitState.UNINITIALIZED);
        DeviceContext.wakeWaiters();
   }

   @Override
   public final void onLoaded() {
        try {
            DeviceContext.getState().set(InitState.IN_PROCESS);
            Log.d(
                    "deviceContext",
                    "lib loaded successfully on threadId " + Thread.currentThread().getId()
            );
            // A false result from checkReady counts as a failed initialization even though the
            // library itself loaded.
            InitState resultState =
                    DeviceContext.checkReady(this.deviceContext)
                            ? InitState.INITIALIZED
                            : InitState.UNINITIALIZED;
            DeviceContext.getState().set(resultState);
        } catch (Exception e) {
            e.printStackTrace();
            DeviceContext.getState().set(InitState.UNINITIALIZED);
        } finally {
            // Runs in finally, so waiters are released on every path, including when checkReady
            // throws.
            DeviceContext.wakeWaiters();
        }
   }
}
