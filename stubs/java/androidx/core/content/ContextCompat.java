// Stand-in for androidx.core's ContextCompat (an AAR): the calls the app makes, on the platform's own.
package androidx.core.content;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import java.util.concurrent.Executor;

public final class ContextCompat {
  private ContextCompat() {}

  public static Executor getMainExecutor(Context context) {
    return context.getMainExecutor();
  }

  public static void startActivity(Context context, Intent intent, Bundle options) {
    context.startActivity(intent, options);
  }
}
