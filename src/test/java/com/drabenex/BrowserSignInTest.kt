/*
 * Runs the browser sign-in calls (login, PIN login, register, landing page, logout) through
 * JsBridge against an installed Browser. It then reads the signed access token's claims to check
 * which user and which scope the server issued. The @Before step initialises the SDK for the
 * client id, so each test starts with a working SDK. The last test keeps a real code from an
 * earlier redirect but changes its state, and expects the login waiting for the page to be
 * refused.
 */
package com.drabenex

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.elbetra.MainActivity
import id.zaldarel.authsdk.provider.AuthenticationActivity
import launcher.Browser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class BrowserSignInTest {
    private val phone = "081234567890"
    /**
     * The installed Browser types this number into the sign-in page and records the last redirect
     * back to the app, which the forged-state test reuses.
     */
    private val browser = Browser.install(RuntimeEnvironment.getApplication(), phone)
    private val js = JsBridge(activity = Robolectric.buildActivity(MainActivity::class.java).setup().get())

    @Before
    fun initializeSdk() {
        assertEquals("returned", js.call("initializeSDK \"elbetra-app\""))
    }

    /** The claims of the credentials' access token, as the server signed them. */
    private fun claims(credentials: JSONObject): JSONObject =
        JSONObject(String(Base64.getUrlDecoder().decode(credentials.getString("accessToken").split(".")[1])))

    @Test
    fun loginSignsInThenGoesOnToThePinFlow() {
        // No activated biometric: after the first sign-in the code starts the PIN sign-in, whose
        // credentials (default scope) are the answer.
        val credentials = claims(resolved(js.call("login \"openid profile\"")))
        assertEquals(phone, credentials.getString("preferred_username"))
        assertEquals("openid", credentials.getString("scope"))
    }

    @Test
    fun loginWithPinSignsInTheGivenUser() {
        // The PIN sign-in takes the user's number as its argument, so the token names that user
        // and not the number the browser was installed with.
        val credentials = resolved(js.call("loginWithPin \"081299990000\""))
        assertEquals("081299990000", claims(credentials).getString("preferred_username"))
        assertEquals("openid profile email", credentials.getString("scope"))
        // The access token that the PIN sign-in just returned passes validateToken.
        assertEquals("resolved: true", js.call("validateToken \"${credentials.getString("accessToken")}\""))
    }

    @Test
    fun registerAndLandingPageSignInTheRegisteredUser() {
        // The email is a blank string, and the registered number is still signed in.
        val registered = resolved(js.call("register \"081211112222\" {\"full_name\":\"Budi\",\"email\":\" \"}"))
        assertEquals("081211112222", claims(registered).getString("preferred_username"))
        val landed = resolved(js.call("openLandingPage \"081233334444\" {}"))
        assertEquals("081233334444", claims(landed).getString("preferred_username"))
    }

    @Test
    fun logoutEndsTheUsersSessions() {
        val credentials = resolved(js.call("loginWithPin \"$phone\""))
        // After logout, the refresh token from the earlier sign-in is refused with invalid_grant,
        // which shows that the session ended on the server.
        assertEquals("resolved: true", js.call("logout \"$phone\""))
        assertTrue(js.call("refreshAccessToken \"${credentials.getString("refreshToken")}\"").startsWith("rejected: invalid_grant"))
    }

    @Test
    fun aRedirectWithAnotherStateIsRefused() {
        resolved(js.call("loginWithPin \"$phone\""))
        // The finished PIN sign-in leaves its redirect here, with a code and the state that was
        // sent. The forgery keeps that code and swaps in another state.
        val redirect = Uri.parse(browser.lastRedirect)
        val forged = redirect.buildUpon().clearQuery()
            .appendQueryParameter("code", redirect.getQueryParameter("code"))
            .appendQueryParameter("state", "another-state").build()
        // The user leaves the sign-in page unfilled (no phone number to type) while a redirect with
        // an earlier code and another state comes into the app.
        browser.setPhone(null)
        // The post is made 50 ms ahead on the main looper. The forged redirect therefore opens
        // AuthenticationActivity while the js.call below is idling that looper and waiting for the
        // login.
        Handler(Looper.getMainLooper()).postDelayed({
            Robolectric.buildActivity(AuthenticationActivity::class.java, Intent(Intent.ACTION_VIEW, forged)).setup()
        }, 50)
        // The state check refuses the redirect even though the code in it came from a real earlier
        // sign-in.
        assertEquals("rejected: access_denied The received state is invalid. Try again.", js.call("login \"openid\""))
    }
}
