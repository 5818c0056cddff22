// Stand-in for ANR-WatchDog (com.github.anrwatchdog:anrwatchdog, an AAR): a thread that posts a
// tick to the main thread and reports an "application not responding" error, with the main
// thread's stack, when the tick is not run within the timeout. It reports once per stall.
package com.github.anrwatchdog;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;

public class ANRWatchDog extends Thread {
  public interface ANRListener {
    void onAppNotResponding(Throwable error);
  }

  private final int timeoutMs;
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  private ANRListener listener = error -> {};
  private boolean ignoreDebugger;
  private volatile boolean tickPending;
  private volatile boolean reported;

  public ANRWatchDog(int timeoutMs) {
    super("|ANR-WatchDog|");
    this.timeoutMs = timeoutMs;
    setDaemon(true);
  }

  public ANRWatchDog setIgnoreDebugger(boolean ignoreDebugger) {
    this.ignoreDebugger = ignoreDebugger;
    return this;
  }

  /** Reports the main thread's stack only (the only kind this watcher reports). */
  public ANRWatchDog setReportMainThreadOnly() {
    return this;
  }

  public ANRWatchDog setANRListener(ANRListener listener) {
    this.listener = listener;
    return this;
  }

  @Override
  public void run() {
    while (!isInterrupted()) {
      if (!tickPending) {
        tickPending = true;
        mainHandler.post(() -> {
          tickPending = false;
          reported = false;
        });
      }
      try {
        Thread.sleep(timeoutMs);
      } catch (InterruptedException e) {
        return;
      }
      if (tickPending && !reported) {
        reported = true;
        if (ignoreDebugger && Debug.isDebuggerConnected()) continue;
        Throwable error = new Throwable("Application Not Responding for at least " + timeoutMs + " ms.");
        error.setStackTrace(Looper.getMainLooper().getThread().getStackTrace());
        listener.onAppNotResponding(error);
      }
    }
  }
}
