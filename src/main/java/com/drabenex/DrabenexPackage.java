/*
 * Gives React Native a single native module, a DrabenexModule built on the given React context
 * each time the host asks for modules.
 */
package com.drabenex;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Collections;
import java.util.List;

/**
 * Registers the DRABENEX module with the React Native host.
 */
public class DrabenexPackage implements ReactPackage {
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.<NativeModule>singletonList(new DrabenexModule(reactContext));
  }
}
