// Part of the start command's host (see AppLauncher): the app's process under Robolectric. Once
// MainActivity is shown it prints the MoEngage SDK's log of the start (the app's log config sets
// its level). The phone has a browser (see Browser) and a fingerprint sensor (see Fingerprint),
// which host lines set:
//   device phone NUMBER                  (what the user types into sign-in pages; 081234567890 at start)
//   device fingerprint enrolled|none     (enrolled at start)
//   device finger enrolled|other         (the finger the user touches a prompt with)
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactApplication;
import core.SdkInstanceManager;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.Unit;
import org.json.JSONArray;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import sdk.SdkInstance;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceCamera.class, SecretsLibrary.class})
public class AppSession {
  private static final long CALL_TIMEOUT_MS = 60_000;

  @Test
  public void run() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    Browser browser = Browser.install(app, "081234567890");
    Fingerprint fingerprint = new Fingerprint(app);
    System.out.println("application: " + app.getClass().getName());
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> activityClass =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(activityClass, launch).setup().get();
    System.out.println("activity: " + activity.getClass().getName());
    printMoEngageStart();
    if (!(app instanceof ReactApplication)) {
      System.out.println("the application is not a React application: no module to call");
      return;
    }
    ReactInstanceManager bridge = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    System.out.println("ready: MODULE.method args... (one call a line)");
    for (String line; (line = in.readLine()) != null; ) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) continue;
      System.out.println("> " + line);
      if (line.startsWith("device ")) {
        System.out.println(device(browser, fingerprint, line));
        continue;
      }
      System.out.println(call(bridge, fingerprint, line));
    }
  }

  /**
   * Waits for the app's MoEngage instance (of the workspace id secrets.MOENGAGE_KEY_PROD), if it
   * started one, to finish its start tasks, then prints the SDK's log lines so far.
   */
  private static void printMoEngageStart() throws InterruptedException {
    String workspaceId = System.getProperty("secrets.MOENGAGE_KEY_PROD", "");
    SdkInstance moEngage = SdkInstanceManager.INSTANCE.getInstanceForAppId(workspaceId);
    if (moEngage == null) {
      System.out.println("moengage: not started for the workspace id \"" + workspaceId + "\"");
      return;
    }
    // The first round waits for the meta sync (queued by the initialisation listeners on the main
    // thread), the second for the shown screen's evaluation that the sync queues.
    for (int round = 0; round < 2; round++) {
      shadowOf(Looper.getMainLooper()).idle();
      CountDownLatch done = new CountDownLatch(1);
      moEngage.taskManager().addCompletion(() -> {
        done.countDown();
        return Unit.INSTANCE;
      });
      done.await(10, TimeUnit.SECONDS);
    }
    for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
      if (item.tag.startsWith("MoEngage")) {
        System.out.println("VDIWEA".charAt(item.type - Log.VERBOSE) + "/" + item.tag + ": " + item.msg);
      }
    }
  }

  private static String device(Browser browser, Fingerprint fingerprint, String line) {
    line = line.replaceAll("\\s+", " ");
    if (line.matches("device phone \\S+")) {
      browser.setPhone(line.substring("device phone ".length()));
      return "ok";
    }
    switch (line) {
      case "device fingerprint enrolled": fingerprint.setEnrolled(true); return "ok";
      case "device fingerprint none": fingerprint.setEnrolled(false); return "ok";
      case "device finger enrolled": fingerprint.setEnrolledFinger(true); return "ok";
      case "device finger other": fingerprint.setEnrolledFinger(false); return "ok";
      default: return "error: expected device phone NUMBER, device fingerprint enrolled|none or device finger enrolled|other";
    }
  }

  private static String call(ReactInstanceManager bridge, Fingerprint fingerprint, String line) {
    int space = line.indexOf(' ');
    String target = space < 0 ? line : line.substring(0, space);
    int dot = target.indexOf('.');
    if (dot < 0) return "error: expected MODULE.method";
    JSONArray args = new JSONArray();
    try {
      JSONTokener tokens = new JSONTokener(space < 0 ? "" : line.substring(space));
      while (tokens.more()) {
        args.put(tokens.nextValue());
      }
    } catch (Exception e) {
      return "error: arguments are not JSON values: " + e.getMessage();
    }
    AtomicReference<String> outcome = new AtomicReference<>();
    bridge.call(target.substring(0, dot), target.substring(dot + 1), args, s -> outcome.compareAndSet(null, s));
    long end = System.currentTimeMillis() + CALL_TIMEOUT_MS;
    while (outcome.get() == null && System.currentTimeMillis() < end) {
      // The main thread's clock goes on as time passes, so delayed tasks run.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      ActivityHost.step(RuntimeEnvironment.getApplication());
      fingerprint.act();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
        break;
      }
    }
    shadowOf(Looper.getMainLooper()).idle();
    return outcome.get() != null ? outcome.get() : "pending: nothing settled the call";
  }
}
