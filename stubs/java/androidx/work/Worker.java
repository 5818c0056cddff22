// Stand-in for AndroidX WorkManager's Worker (androidx.work, an AAR not served here): work done
// synchronously by doWork when WorkManager runs it.
package androidx.work;

import android.content.Context;

public abstract class Worker extends ListenableWorker {

  public Worker(Context context, WorkerParameters parameters) {
    super(context, parameters);
  }

  public abstract Result doWork();
}
