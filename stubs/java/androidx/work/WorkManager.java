// Stand-in for AndroidX WorkManager (androidx.work:work-runtime, an AAR whose AndroidX tree is not
// served here): keeps the enqueued requests in memory and runs each one's worker on the main
// looper once its initial delay is due by the looper's clock (under Robolectric, its clock), unless
// a request with the same unique name replaced it or its tag was cancelled first. Work does not
// survive the process.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class WorkManager {
  private static final Map<String, OneTimeWorkRequest> PENDING = new HashMap<>();
  private final Context context;
  private final Handler handler = new Handler(Looper.getMainLooper());

  private WorkManager(Context context) {
    this.context = context.getApplicationContext();
  }

  public static WorkManager getInstance(Context context) {
    return new WorkManager(context);
  }

  public void enqueueUniqueWork(String uniqueWorkName, ExistingWorkPolicy policy, OneTimeWorkRequest request) {
    synchronized (PENDING) {
      OneTimeWorkRequest replaced = PENDING.put(uniqueWorkName, request);
      if (replaced != null) handler.removeCallbacksAndMessages(replaced);
    }
    handler.postAtTime(() -> run(uniqueWorkName, request), request,
        SystemClock.uptimeMillis() + request.initialDelayMillis);
  }

  public void cancelAllWorkByTag(String tag) {
    synchronized (PENDING) {
      for (Map.Entry<String, OneTimeWorkRequest> entry : new ArrayList<>(PENDING.entrySet())) {
        if (entry.getValue().tags.contains(tag)) {
          PENDING.remove(entry.getKey());
          handler.removeCallbacksAndMessages(entry.getValue());
        }
      }
    }
  }

  private void run(String uniqueWorkName, OneTimeWorkRequest request) {
    synchronized (PENDING) {
      if (!PENDING.remove(uniqueWorkName, request)) return;
    }
    try {
      Worker worker = (Worker) request.workerClass.getConstructor(Context.class, WorkerParameters.class)
          .newInstance(context, new WorkerParameters(request.inputData));
      worker.doWork();
    } catch (ReflectiveOperationException | RuntimeException e) {
      Log.e("WorkManager", "work " + uniqueWorkName + " failed", e);
    }
  }
}
