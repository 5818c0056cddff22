package com.elbetra

import app.config.FcmConfig
import app.config.InAppConfig
import app.config.LogConfig
import app.data.DataCenter
import android.app.Application
import android.content.res.Configuration
import android.util.Log
import android.view.WindowManager
import appconfig.HttpClientFactory
import appconfig.InAppType
import appconfig.ScreenOrientation
import applifecycle.LifecycleListenerRegistry
import applifecycle.NativeHostWrapper
import com.facebook.react.N_2
import com.facebook.react.defaults.d_2
import com.facebook.react.k_2
import com.facebook.react.modules.network.h_2
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.react.w_2
import com.facebook.react.z_2
import com.facebook.soloader.SoLoader
import com.microsoft.codepush.react.a_2
import com.moengage.core.MoEngage
import region.Region
import sdk.MoEngageSdk

class MainApplication : Application(), w_2 {

  private val reactNativeHost: N_2 =
      NativeHostWrapper(
          this,
          object : d_2(this) {
            // The liveness SDK package is appended to the list returned by k_2.
            override fun getPackages(): List<*> =
                    k_2(this).c().apply {
                        add(ai.advance.liveness.sdk.rn.LivenessPackage())
                    }

            override fun getJSMainModuleName(): String = "index"

            override fun f(): Boolean = false

            // The new architecture is off and Hermes is on; l() and k() report these flags.
            private val newArchEnabled: Boolean = false
            private val hermesEnabled: Boolean = true
            override fun l(): Boolean = newArchEnabled
            override fun k(): Boolean? = hermesEnabled

            // The JS bundle path comes from a_2.j() in the CodePush package.
            override fun getJSBundleFile(): String = a_2.j()

          })

  override fun a(): N_2 = reactNativeHost

  override fun b(): z_2 = NativeHostWrapper.createReactHost(applicationContext, a())

  override fun onCreate() {
    super.onCreate()
    h_2.g(HttpClientFactory())
    // SoLoader is initialised before any React native library is loaded.
    SoLoader.l(this, OpenSourceMergedSoMapping)
    // Liveness SDK setup errors are only logged, so app start continues without it.
    try {
      face.liveness.LivenessSdk.init(this, Region.Indonesia, false)
      face.liveness.LivenessSdk.markInitialized()
      face.liveness.LivenessSdk.setEnabledActions(true, face.liveness.LivenessDetector.LivenessStep.MOUTH, face.liveness.LivenessDetector.LivenessStep.BLINK, face.liveness.LivenessDetector.LivenessStep.POS_YAW)
      face.liveness.LivenessSdk.setResultPictureSize(700)
    } catch (e: Exception) {
      Log.d("GuardianLivenessAI", e.message?: "Something went wrong")
    }
    initMoEngage()
    fixFontScale()
    LifecycleListenerRegistry.dispatchOnCreate(this)
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    LifecycleListenerRegistry.dispatchConfigurationChanged(this, newConfig)
  }

  /**
   * Pins fontScale to 1.0 so the system font size setting does not scale text; scaledDensity is
   * recomputed to match, e.g. density 2.75 gives 2.75.
   */
  private fun fixFontScale() {
    val config: Configuration = resources.configuration
    config.fontScale = 1.0f
    // Avoid resources change all the time when font size changes
    val metrics = resources.displayMetrics
    val wm = getSystemService(WINDOW_SERVICE) as WindowManager
    wm.defaultDisplay.getMetrics(metrics)
    metrics.scaledDensity = config.fontScale * metrics.density
    baseContext.resources.updateConfiguration(config, metrics)
  }

  /**
   * The production key is always requested, whatever the build.
   */
  private fun getMoEngageKey(appId: String): String {
    val secrets = Secrets()
      return secrets.getMOENGAGE_KEY_PROD(appId)
  }

  /**
   * Any exception during setup is caught and ignored, so app start continues with MoEngage not
   * initialised.
   */
  private fun initMoEngage() {
    try {
      val secrets = Secrets()
      secrets.getSECRET_KEY_DECODER("com.elbetra")
      val appId = getMoEngageKey("com.elbetra")
      val builder: MoEngage.Builder =
        MoEngage.Builder(this, appId, DataCenter.DATA_CENTER_6)
          .configureInApps(InAppConfig(
            InAppType.BOTTOM_UP,
            InAppType.CENTER_UP,
            ScreenOrientation.BOTH,
            true,
            true,
            true))
          .configureLogs(LogConfig(5, false))
          .configureFcm(FcmConfig(true))
      MoEngageSdk.initialize(applicationContext, builder)
    } catch (e: Exception) {
    } catch (e: LinkageError) {
      // The native "secrets" library is missing: start without MoEngage as well.
    }
  }
}
