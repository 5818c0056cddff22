// Stand-in for React Native's ReactInstanceManager and bridge (host runtime): creates each
// package's native modules and carries JavaScript's calls to them, as the JS side would make them.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReactInstanceManager {
  private final ReactApplicationContext reactContext;
  private final Map<String, NativeModule> modules = new LinkedHashMap<>();
  private final ExecutorService nativeModulesThread =
      Executors.newSingleThreadExecutor(r -> new Thread(r, "mqt_native_modules"));

  public ReactInstanceManager(Context context, List<?> packages) {
    reactContext = new ReactApplicationContext(context);
    for (Object p : packages) {
      for (NativeModule module : ((ReactPackage) p).createNativeModules(reactContext)) {
        // A later module with a taken name silently replaces the earlier one; React Native throws
        // unless overriding is allowed.
        modules.put(module.getName(), module);
      }
    }
  }

  public ReactApplicationContext getReactContext() {
    return reactContext;
  }

  public NativeModule getModule(String name) {
    return modules.get(name);
  }

  public void onHostResume(Activity activity) {
    reactContext.setCurrentActivity(activity);
  }

  public void onHostDestroy(Activity activity) {
    if (reactContext.getCurrentActivity() == activity) reactContext.setCurrentActivity(null);
  }

  /**
   * Calls a @ReactMethod by name on the modules thread with JavaScript's arguments; the outcome
   * (resolved, rejected, called back, returned or an error) goes to {@code settle} once.
   */
  public void call(String moduleName, String methodName, JSONArray args, Consumer<String> settle) {
    NativeModule module = modules.get(moduleName);
    if (module == null) {
      settle.accept("error: no native module named " + moduleName);
      return;
    }
    Method method = null;
    // Among same-named @ReactMethods, the last in getMethods' unspecified order wins; React Native
    // refuses such overloads when registering the module.
    for (Method m : module.getClass().getMethods()) {
      if (m.getName().equals(methodName) && m.isAnnotationPresent(ReactMethod.class)) method = m;
    }
    if (method == null) {
      settle.accept("error: " + moduleName + " has no method " + methodName);
      return;
    }
    Method target = method;
    nativeModulesThread.execute(() -> invoke(module, target, args, settle));
  }

  private static void invoke(NativeModule module, Method method, JSONArray args, Consumer<String> settle) {
    Class<?>[] types = method.getParameterTypes();
    Object[] values = new Object[types.length];
    boolean async = false;
    int next = 0;
    try {
      for (int i = 0; i < types.length; i++) {
        if (types[i] == Promise.class) {
          values[i] = promise(settle);
          async = true;
        } else if (types[i] == Callback.class) {
          // This callback may settle many times; React Native's callback throws on a second
          // invocation.
          values[i] = (Callback) (Object... out) -> settle.accept("callback: " + describe(Arrays.asList(out)));
          async = true;
        } else {
          // Missing arguments become null here, failing only for primitives; React Native rejects
          // a call whose argument count does not match.
          values[i] = convert(types[i], next < args.length() ? args.get(next) : JSONObject.NULL);
          next++;
        }
      }
      Object result = method.invoke(module, values);
      if (!async) settle.accept(method.getReturnType() == void.class ? "returned" : "returned: " + describe(result));
    } catch (InvocationTargetException e) {
      settle.accept("error: " + e.getCause());
    } catch (Exception e) {
      settle.accept("error: " + e);
    }
  }

  private static Promise promise(Consumer<String> settle) {
    return new Promise() {
      @Override public void resolve(Object value) { settle.accept("resolved: " + describe(value)); }
      @Override public void reject(String code, String message) { settle.accept("rejected: " + code + " " + message); }
      @Override public void reject(String code, Throwable t) { settle.accept("rejected: " + code + " " + t.getMessage()); }
    };
  }

  private static Object convert(Class<?> type, Object json) {
    if (json == JSONObject.NULL) {
      if (type.isPrimitive()) throw new IllegalArgumentException("missing argument of type " + type);
      return null;
    }
    if (type == String.class) return json.toString();
    if (type == double.class || type == Double.class) return ((Number) json).doubleValue();
    if (type == int.class || type == Integer.class) return ((Number) json).intValue();
    if (type == boolean.class || type == Boolean.class) return json;
    if (type == ReadableMap.class) return JavaOnlyMap.fromJson((JSONObject) json);
    throw new IllegalArgumentException("unsupported argument type " + type);
  }

  private static String describe(Object value) {
    if (value instanceof Map) return new JSONObject((Map<?, ?>) value).toString();
    if (value instanceof List) {
      StringBuilder out = new StringBuilder("[");
      for (Object item : (List<?>) value) out.append(out.length() > 1 ? "," : "").append(describe(item));
      return out.append("]").toString();
    }
    return String.valueOf(value);
  }
}
