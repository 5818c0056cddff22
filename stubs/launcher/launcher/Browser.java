// Stand-in for the phone's web browser (the Custom Tab a sign-in opens), a program on the device.
// Installed, it opens the web pages apps ask for (an ACTION_VIEW intent for an http(s) URL): it
// loads each page from its server, sends the page's form as the phone's user would (typing the
// user's phone number where the page asks for it), follows the server's redirects, and when one
// leads back into an app (a URL of another scheme), opens the app's activity for it, as the system
// does. A page with nothing to send stays open: the browser prints it and does no more.
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.shadows.ShadowInstrumentation;

public final class Browser {
  private static final String PACKAGE = "standin.browser";
  private static final Pattern FORM = Pattern.compile("<form\\b([^>]*)>(.*?)</form>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
  private static final Pattern INPUT = Pattern.compile("<input\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
  private static final Pattern ATTRIBUTE = Pattern.compile("([a-zA-Z-]+)=\"([^\"]*)\"");
  private static final Pattern TITLE = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL);

  private final Application app;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final ExecutorService tab = Executors.newSingleThreadExecutor(r -> {
    Thread thread = new Thread(r, "browser");
    thread.setDaemon(true);
    return thread;
  });
  /** What the user types where a page asks for a phone number. */
  private volatile String phone;
  /** The last URL the browser left for an app. */
  public volatile String lastRedirect;

  private Browser(Application app, String phone) {
    this.app = app;
    this.phone = phone;
  }

  /** Installs the browser on the device (it opens http and https pages), used by a user with that phone number. */
  public static Browser install(Application app, String phone) {
    ComponentName activity = new ComponentName(PACKAGE, PACKAGE + ".BrowserActivity");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addCategory(Intent.CATEGORY_BROWSABLE);
    filter.addDataScheme("http");
    filter.addDataScheme("https");
    try {
      shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    Browser browser = new Browser(app, phone);
    ShadowInstrumentation.getInstrumentation().addMonitor(new Instrumentation.ActivityMonitor() {
      @Override
      public Instrumentation.ActivityResult onStartActivity(Intent intent) {
        Uri page = intent.getData();
        if (!Intent.ACTION_VIEW.equals(intent.getAction()) || page == null || intent.getComponent() != null
            || !("http".equals(page.getScheme()) || "https".equals(page.getScheme()))) {
          return null;
        }
        browser.tab.execute(() -> browser.browse(page.toString()));
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, null);
      }
    });
    return browser;
  }

  public void setPhone(String phone) {
    this.phone = phone;
  }

  private void browse(String url) {
    String method = "GET";
    String body = null;
    try {
      for (int hop = 0; hop < 10; hop++) {
        if (!url.startsWith("http:") && !url.startsWith("https:")) {
          openApp(url);
          return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod(method);
        if (body != null) {
          connection.setDoOutput(true);
          connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
          }
        }
        int status = connection.getResponseCode();
        String location = connection.getHeaderField("Location");
        if (status / 100 == 3 && location != null) {
          System.out.println("browser: " + method + " " + path(url) + " -> " + status + ", on to " + path(location));
          url = location.matches("[a-zA-Z][a-zA-Z0-9+.-]*:.*") ? location : new URL(new URL(url), location).toString();
          method = "GET";
          body = null;
          continue;
        }
        String html;
        try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
          html = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher title = TITLE.matcher(html);
        System.out.println("browser: " + method + " " + path(url) + " -> " + status + " \"" + (title.find() ? title.group(1) : "") + "\"");
        Matcher form = FORM.matcher(html);
        if (!form.find()) return;
        Map<String, String> formAttributes = attributes(form.group(1));
        StringBuilder fields = new StringBuilder();
        Matcher input = INPUT.matcher(form.group(2));
        while (input.find()) {
          Map<String, String> field = attributes(input.group(1));
          String value = field.getOrDefault("value", "");
          if (value.isEmpty() && "tel".equals(field.get("type"))) {
            if (phone == null || phone.isEmpty()) return;
            value = phone;
          }
          if (field.containsKey("name")) {
            fields.append(fields.length() == 0 ? "" : "&").append(URLEncoder.encode(field.get("name"), StandardCharsets.UTF_8))
                .append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
          }
        }
        String action = new URL(new URL(url), formAttributes.getOrDefault("action", "")).toString();
        method = formAttributes.getOrDefault("method", "GET").toUpperCase();
        if (method.equals("POST")) {
          url = action;
          body = fields.toString();
        } else {
          url = action.replaceFirst("\\?.*", "") + "?" + fields;
          body = null;
        }
      }
    } catch (IOException e) {
      System.out.println("browser: " + path(url) + " could not be loaded: " + e);
    }
  }

  /** Opens the app that handles the URL, as the system does when a page sends the browser there. */
  private void openApp(String url) {
    lastRedirect = url;
    main.post(() -> {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
      ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
      if (target == null || target.activityInfo == null) {
        System.out.println("browser: no app opens " + url);
        return;
      }
      intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
      ActivityHost.launch(app, intent);
    });
  }

  private static Map<String, String> attributes(String tag) {
    Map<String, String> attributes = new LinkedHashMap<>();
    Matcher m = ATTRIBUTE.matcher(tag);
    while (m.find()) {
      attributes.put(m.group(1).toLowerCase(), m.group(2).replace("&quot;", "\"").replace("&lt;", "<")
          .replace("&gt;", ">").replace("&amp;", "&"));
    }
    return attributes;
  }

  private static String path(String url) {
    String shown = URLDecoder.decode(url, StandardCharsets.UTF_8);
    return shown.length() > 160 ? shown.substring(0, 160) + "..." : shown;
  }
}
