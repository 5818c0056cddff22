/*
 * Hosts the React Native root component in one activity, wrapping the default delegate in
 * ActivityDelegateWrapper and installing the splash screen before the activity's own creation
 * runs.
 */
package com.elbetra

import android.os.Bundle
import applifecycle.ActivityDelegateWrapper
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import splash.SplashController

class MainActivity : ReactActivity() {

  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ActivityDelegateWrapper(
          this,
          false,
          DefaultReactActivityDelegate(
              this,
              getMainComponentName(),
              DefaultNewArchitectureEntryPoint.getFabricEnabled(),
          ))

  override fun onCreate(savedInstanceState: Bundle?) {
    SplashController.install(this)
    // Passing null instead of savedInstanceState means the superclass receives no saved state to
    // restore.
    super.onCreate(null)
  }

  /**
   * Must match the component name that the JavaScript bundle registers with AppRegistry.
   */
  protected fun getMainComponentName(): String = "elbetra"
}
