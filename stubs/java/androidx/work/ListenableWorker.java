// Stand-in for AndroidX WorkManager's ListenableWorker (androidx.work, an AAR not served here):
// the base of a unit of scheduled work, with its context and input.
package androidx.work;

import android.content.Context;

public abstract class ListenableWorker {
  private final Context context;
  private final WorkerParameters parameters;

  public ListenableWorker(Context context, WorkerParameters parameters) {
    this.context = context;
    this.parameters = parameters;
  }

  public final Context getApplicationContext() {
    return context;
  }

  public final Data getInputData() {
    return parameters.getInputData();
  }

  public abstract static class Result {
    Result() {}

    public static Result success() {
      return new Success();
    }

    private static final class Success extends Result {}
  }
}
