/*
 * Sets up process-wide state at start-up: a React Native host, a custom OkHttp client factory,
 * native libraries, the face liveness SDK and MoEngage. The host's packages, JS bundle path and
 * engine flags are fixed in code. onCreate runs these steps in a set order and then notifies
 * LifecycleListenerRegistry, which also receives every configuration change. Exceptions from
 * liveness or MoEngage setup are caught, so the app still starts. The React host is built from the
 * same ReactNativeHost held in a field.
 */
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
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.microsoft.codepush.react.CodePush
import com.moengage.core.MoEngage
import region.Region
import sdk.MoEngageSdk

class MainApplication : Application(), ReactApplication {

  /**
   * Built once per Application instance; getReactNativeHost and getReactHost both read this one
   * wrapped host.
   */
  private val reactNativeHost: ReactNativeHost =
      NativeHostWrapper(
          this,
          object : DefaultReactNativeHost(this) {
            // The liveness SDK package is appended to the list returned by PackageList.
            override fun getPackages(): List<*> =
                    PackageList(this).packages.apply {
                        add(ai.advance.liveness.sdk.rn.LivenessPackage())
                    }

            override fun getJSMainModuleName(): String = "index"

            override fun getUseDeveloperSupport(): Boolean = false

            // The new architecture is off and Hermes is on.
            private val newArchEnabled: Boolean = false
            private val hermesEnabled: Boolean = true
            override fun isNewArchEnabled(): Boolean = newArchEnabled
            override fun isHermesEnabled(): Boolean? = hermesEnabled

            // The JS bundle path comes from CodePush.
            override fun getJSBundleFile(): String = CodePush.getJSBundleFile()

          })

  override fun getReactNativeHost(): ReactNativeHost = reactNativeHost

  /**
   * Built from the wrapped ReactNativeHost, so it uses the same packages, bundle file and flags.
   */
  override fun getReactHost(): ReactHost = NativeHostWrapper.createReactHost(applicationContext, getReactNativeHost())

  override fun onCreate() {
    super.onCreate()
    // Installed before SoLoader and any React code runs, so the OkHttp clients that React Native's
    // networking later obtains from OkHttpClientProvider come from HttpClientFactory.
    OkHttpClientProvider.setOkHttpClientFactory(HttpClientFactory())
    SoLoader.init(this, OpenSourceMergedSoMapping)
    // If any call in this block throws, the rest of the liveness setup is skipped, the message is
    // logged and start-up continues.
    try {
      face.liveness.LivenessSdk.init(this, Region.Indonesia, false)
      face.liveness.LivenessSdk.markInitialized()
      // The steps enabled for detection are MOUTH, BLINK and POS_YAW.
      face.liveness.LivenessSdk.setEnabledActions(true, face.liveness.LivenessDetector.LivenessStep.MOUTH, face.liveness.LivenessDetector.LivenessStep.BLINK, face.liveness.LivenessDetector.LivenessStep.POS_YAW)
      face.liveness.LivenessSdk.setResultPictureSize(700)
    } catch (e: Exception) {
      Log.d("GuardianLivenessAI", e.message?: "Something went wrong")
    }
    // MoEngage setup and the font-scale override run whether or not liveness setup succeeded.
    initMoEngage()
    fixFontScale()
    // Listeners are notified last, after the host, native libraries and SDKs are set up.
    LifecycleListenerRegistry.dispatchOnCreate(this)
  }

  /**
   * The framework handles the change first, and then the registered listeners receive the same
   * configuration.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
    LifecycleListenerRegistry.dispatchConfigurationChanged(this, newConfig)
  }

  /**
   * Forces a font scale of 1.0 on the base context's resources, so the system font size setting
   * does not enlarge or shrink text sized in sp.
   */
  private fun fixFontScale() {
    val config: Configuration = resources.configuration
    config.fontScale = 1.0f
    // Avoid resources change all the time when font size changes
    val metrics = resources.displayMetrics
    val wm = getSystemService(WINDOW_SERVICE) as WindowManager
    // The display's metrics are written into the resources' metrics object before scaledDensity is
    // recomputed.
    wm.defaultDisplay.getMetrics(metrics)
    // With fontScale pinned to 1.0, scaledDensity equals density; for example, a density of 2.75
    // gives scaledDensity 2.75 rather than 3.3 at a system font scale of 1.2.
    metrics.scaledDensity = config.fontScale * metrics.density
    baseContext.resources.updateConfiguration(config, metrics)
  }

  /**
   * Reads the production key for the given package name from the native Secrets library.
   */
  private fun getMoEngageKey(packageName: String): String {
    val secrets = Secrets()
      return secrets.getMOENGAGE_KEY_PROD(packageName)
  }

  private fun initMoEngage() {
    try {
      // Constructing Secrets loads the native library; if the library is absent, the resulting
      // LinkageError is caught below.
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
      // Reached only if the key lookup and builder setup did not throw; an Exception at any step
      // leaves MoEngage uninitialized and logs nothing.
      MoEngageSdk.initialize(applicationContext, builder)
    } catch (e: Exception) {
    } catch (e: LinkageError) {
      // The native "secrets" library is missing: start without MoEngage as well.
    }
  }
}
