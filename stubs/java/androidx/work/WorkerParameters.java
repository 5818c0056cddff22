// Stand-in for AndroidX WorkManager's WorkerParameters (androidx.work, an AAR not served here).
package androidx.work;

public final class WorkerParameters {
  private final Data inputData;

  WorkerParameters(Data inputData) {
    this.inputData = inputData;
  }

  public Data getInputData() {
    return inputData;
  }
}
