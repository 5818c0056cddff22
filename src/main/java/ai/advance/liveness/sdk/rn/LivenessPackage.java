package ai.advance.liveness.sdk.rn;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * The liveness SDK's React Native package: its one module, {@link LivenessModule}.
 */
public class LivenessPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new LivenessModule(reactContext));
    }
}
