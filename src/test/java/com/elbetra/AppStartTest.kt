/*
 * Boots MainApplication and MainActivity under Robolectric and checks the React host, the dispatch
 * of lifecycle listeners and the start-up setup of the workspace from the secrets. The listener
 * test replaces the global providers list and clears the registry's cached listeners. It resets
 * both in finally, so later tests again get the listeners found at boot.
 */
package com.elbetra

import android.app.Application
import android.content.res.Configuration
import applifecycle.ApplicationLifecycleListener
import applifecycle.LifecycleListenerProvider
import applifecycle.LifecycleListenerProviders
import applifecycle.LifecycleListenerRegistry
import core.SdkInstanceManager
import launcher.SecretsLibrary
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun appBootsToMainActivityWithItsModules() {
        val app = RuntimeEnvironment.getApplication() as MainApplication
        assertEquals(1.0f, app.resources.configuration.fontScale)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val bridge = app.reactNativeHost.reactInstanceManager
        // Setting up the activity makes it the current activity of the React context.
        assertSame(activity, bridge.reactContext.currentActivity)
        assertNotNull(bridge.getModule("AESUtil"))
    }

    @Test
    fun lifecycleListenersGetTheApplicationsCalls() {
        val calls = mutableListOf<String>()
        val listener = object : ApplicationLifecycleListener {
            override fun onCreate(application: Application) { calls += "create" }
            override fun onConfigurationChanged(newConfig: Configuration) { calls += "config" }
        }
        // The registry keeps the listeners it found at the first dispatch: forget those of the boot.
        val cache = LifecycleListenerRegistry::class.java.getDeclaredField("listeners").apply { isAccessible = true }
        // The providers are swapped before the cache is cleared, so the next dispatch rebuilds the
        // cache from this one listener.
        LifecycleListenerProviders.providers.set(listOf(LifecycleListenerProvider { listOf(listener) }))
        cache.set(null, null)
        try {
            val app = RuntimeEnvironment.getApplication() as MainApplication
            app.onCreate()
            // A copy of the current configuration is enough to reach onConfigurationChanged, and
            // the calls list records create and then config in that order.
            app.onConfigurationChanged(Configuration(app.resources.configuration))
            assertEquals(listOf("create", "config"), calls)
        } finally {
            LifecycleListenerProviders.providers.set(emptyList())
            cache.set(null, null)
        }
    }

    @Test
    @Config(shadows = [SecretsLibrary::class])
    fun startInitialisesMoEngageForTheWorkspaceIdTheSecretsGive() {
        // With the SecretsLibrary shadow active, the key set here is the workspace id that
        // start-up uses, as the assertion below checks. The property is cleared in finally.
        System.setProperty("secrets.MOENGAGE_KEY_PROD", "APP_ID_INIT")
        try {
            RuntimeEnvironment.getApplication().onCreate()
        } finally {
            System.clearProperty("secrets.MOENGAGE_KEY_PROD")
        }
        // The instance is found under that same id, so onCreate registered it under it.
        assertEquals("APP_ID_INIT", SdkInstanceManager.getInstanceForAppId("APP_ID_INIT")!!.initConfig.workspace!!.workspaceId)
    }
}
