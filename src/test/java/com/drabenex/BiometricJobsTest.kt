/*
 * Drives the biometric calls of the DRABENEX module through JsBridge, with a Fingerprint that
 * answers the prompts shown while the bridge waits, and checks each printed outcome. Each test
 * builds its own bridge on a set-up MainActivity. Calls within one test share the state that the
 * earlier calls left, so the assertions rely on the order of the calls.
 */
package com.drabenex

import com.elbetra.MainActivity
import launcher.Browser
import launcher.Fingerprint
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BiometricJobsTest {
    /**
     * The bridge gets this same Fingerprint, so setEnrolled and setEnrolledFinger change how the
     * prompts of later calls are answered.
     */
    private val fingerprint = Fingerprint(RuntimeEnvironment.getApplication())
    private val js = JsBridge(activity = Robolectric.buildActivity(MainActivity::class.java).setup().get(), fingerprint = fingerprint)

    @Test
    fun activationStatusCountsIgnoresUntilValidated() {
        // Per these assertions, the status starts at 1, an ignore raises it to 2, a passed
        // validation brings it to 0, and with nothing enrolled it reads -1.
        assertEquals("resolved: 1", js.call("checkBiometricActivationStatus \"login\""))
        assertEquals("resolved: true", js.call("ignoreBiometric \"login\""))
        assertEquals("resolved: 2", js.call("checkBiometricActivationStatus \"login\""))
        assertEquals("resolved: null", js.call("validateBiometric \"login\""))
        assertEquals("resolved: 0", js.call("checkBiometricActivationStatus \"login\""))
        fingerprint.setEnrolled(false)
        assertEquals("resolved: -1", js.call("checkBiometricActivationStatus \"login\""))
    }

    @Test
    fun validateBiometricRejectsWithThePromptsFirstFailure() {
        // An unrecognised finger has no platform code: the default one (480), before the user's cancel.
        fingerprint.setEnrolledFinger(false)
        assertEquals("rejected: biometric_failed 480", js.call("validateBiometric \"login\""))
        // With nothing enrolled, the rejection carries code 11 instead of the default one.
        fingerprint.setEnrolled(false)
        assertEquals("rejected: biometric_failed 11", js.call("validateBiometric \"login\""))
    }

    @Test
    fun enableLocalAuthenticationResolvesTrue() {
        assertEquals("resolved: true", js.call("enableLocalAuthentication \"phone\" \"Masuk\""))
    }

    @Test
    fun loginWithActivatedBiometricGivesTheFirstSignIn() {
        // The installed Browser fills the sign-in page with this phone number.
        Browser.install(RuntimeEnvironment.getApplication(), "081234567890")
        // Login needs the SDK set up first, and the passed validation before it leads the next
        // login to take the biometric path.
        assertEquals("returned", js.call("initializeSDK \"elbetra-app\""))
        assertEquals("resolved: null", js.call("validateBiometric \"login\""))
        val outcome = js.call("login \"openid profile\"")
        assertTrue(outcome, outcome.startsWith("resolved: {"))
        // The prompt passed: the credentials of the sign-in with the asked scope, no PIN sign-in.
        assertEquals("openid profile", JSONObject(outcome.removePrefix("resolved: ")).getString("scope"))

        // An unrecognised finger, then the cancel: one PIN sign-in, which gives the credentials.
        fingerprint.setEnrolledFinger(false)
        // The scope differs from the first login, which the check above used to tell the two
        // sign-ins apart.
        val pinOutcome = js.call("login \"openid\"")
        assertTrue(pinOutcome, pinOutcome.startsWith("resolved: {"))
    }
}
