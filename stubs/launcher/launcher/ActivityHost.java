// Part of the start command's host (see AppLauncher): the device's activity manager. Robolectric
// only records the activities an app starts; this starts them (with the permissions the app
// declares granted, as a user who allowed them, and their windows' surfaces made) and ends the
// ones that finished.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

public final class ActivityHost {
  private static final List<ActivityController<? extends Activity>> running = new ArrayList<>();

  private ActivityHost() {}

  /** One turn on the main thread: starts what the app asked for and ends what finished. */
  public static void step(Application app) {
    for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
      if (intent.getComponent() == null) {
        // An implicit intent: the app's own activity that takes it, else another program's (the
        // browser opens its pages itself).
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        if (target == null || !app.getPackageName().equals(target.activityInfo.packageName)) continue;
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
      }
      launch(app, intent);
    }
    for (Iterator<ActivityController<? extends Activity>> it = running.iterator(); it.hasNext(); ) {
      ActivityController<? extends Activity> controller = it.next();
      if (controller.get().isFinishing()) {
        controller.pause().stop().destroy();
        it.remove();
      }
    }
  }

  public static Activity launch(Application app, Intent intent) {
    try {
      String[] permissions = app.getPackageManager()
          .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
      if (permissions != null) shadowOf(app).grantPermissions(permissions);
      Class<? extends Activity> type =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
      running.add(controller);
      makeSurfaces(controller.get().getWindow().getDecorView());
      return controller.get();
    } catch (Exception e) {
      throw new IllegalStateException("cannot start " + intent, e);
    }
  }

  private static void makeSurfaces(View view) {
    if (view instanceof SurfaceView) {
      ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
      for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
        callback.surfaceCreated(holder);
        callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
      }
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) makeSurfaces(group.getChildAt(i));
    }
  }
}
