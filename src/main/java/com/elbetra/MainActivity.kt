package com.elbetra

import android.os.Bundle
import applifecycle.ActivityDelegateWrapper
import com.facebook.react.defaults.a_2
import com.facebook.react.defaults.b_2
import com.facebook.react.r_2
import com.facebook.react.u_2
import splash.SplashController

class MainActivity : r_2() {

  override fun M(): u_2 =
      ActivityDelegateWrapper(
          this,
          false,
          b_2(
              this,
              getMainComponentName(),
              a_2.a(),
          ))

  override fun onCreate(savedInstanceState: Bundle?) {
    SplashController.install(this)
    // Passing null means no saved state is restored when the activity is recreated.
    super.onCreate(null)
  }

  /**
   * This must match the component name registered on the JavaScript side.
   */
  protected fun getMainComponentName(): String = "elbetra"
}
