// Stand-in for AndroidX WorkManager's OneTimeWorkRequest (androidx.work, an AAR not served here):
// a worker class to run once, after an initial delay, with its tags and input.
package androidx.work;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public final class OneTimeWorkRequest {
  final Class<? extends ListenableWorker> workerClass;
  final long initialDelayMillis;
  final Set<String> tags;
  final Data inputData;

  private OneTimeWorkRequest(Builder builder) {
    workerClass = builder.workerClass;
    initialDelayMillis = builder.initialDelayMillis;
    tags = new HashSet<>(builder.tags);
    inputData = builder.inputData;
  }

  public static final class Builder {
    private final Class<? extends ListenableWorker> workerClass;
    private long initialDelayMillis;
    /**
     * React Native's builder also tags each request with the worker class's name; this stub adds
     * only the tags given to addTag.
     */
    private final Set<String> tags = new HashSet<>();
    private Data inputData = new Data.Builder().build();

    public Builder(Class<? extends ListenableWorker> workerClass) {
      this.workerClass = workerClass;
    }

    public Builder setInitialDelay(long duration, TimeUnit timeUnit) {
      initialDelayMillis = timeUnit.toMillis(duration);
      return this;
    }

    public Builder addTag(String tag) {
      tags.add(tag);
      return this;
    }

    public Builder setInputData(Data inputData) {
      this.inputData = inputData;
      return this;
    }

    public OneTimeWorkRequest build() {
      return new OneTimeWorkRequest(this);
    }
  }
}
