/*
 * Covers the authentication jobs that JsBridge exposes as command strings. Each call answers
 * either "resolved: ..." or "rejected: <error code> ...", and resolved results are read as JSON
 * through resolved. Every test first initializes the SDK. signIn requests an OTP, takes the code
 * TestAuthServer recorded for that user and validates it. The tests follow config and OTP checks,
 * token validation, refresh and invalidation, stored credentials, reading the user from a token,
 * payload signing and the encoding of the client id.
 */
package com.drabenex

import id.co.solneto.common.config.impl.SdkConfigImpl
import id.co.solneto.common.config.impl.SignatureCreatorImpl
import id.zaldarel.authsdk.DrabeNex
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.provider.AuthenticationApiClient
import id.zaldarel.authsdk.response.ClientConfigResponse
import id.zaldarel.authsdk.response.Credentials
import java.util.concurrent.atomic.AtomicReference
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AuthJobsTest {
    private val js = JsBridge()
    private val username = "081234567890"

    @Before
    fun initializeSdk() {
        assertEquals("returned", js.call("initializeSDK \"elbetra-app\""))
    }

    /** Signs in with the OTP the server sent; the credentials map. */
    private fun signIn(): JSONObject {
        resolved(js.call("requestOtp \"sms\" \"$username\" {\"device\":\"test\"}"))
        // The code comes from what the server recorded for this client id and username.
        val otp = TestAuthServer.server.sentOtp("elbetra-app", username)
        return resolved(js.call("validateOtp \"$username\" \"$otp\" \"cuid-1\""))
    }

    @Test
    fun configOtpTokensAndUserChecks() {
        assertEquals(6, resolved(js.call("getConfig")).getInt("otpLength"))
        assertTrue(resolved(js.call("requestOtp \"sms\" \"$username\" {}")).getString("message").contains(username))
        // Picks a code certain to differ from the one sent: if the real OTP happens to be 000000,
        // 111111 is used.
        val wrong = if (TestAuthServer.server.sentOtp("elbetra-app", username) == "000000") "111111" else "000000"
        assertTrue(js.call("validateOtp \"$username\" \"$wrong\" \"cuid-1\"").startsWith("rejected: invalid_grant"))

        val credentials = signIn()
        val accessToken = credentials.getString("accessToken")
        val refreshToken = credentials.getString("refreshToken")
        assertEquals("resolved: true", js.call("validateToken \"$accessToken\""))
        assertTrue(js.call("validateToken \"not-a-token\"").startsWith("rejected: invalid_token"))
        assertTrue(resolved(js.call("isSimasIdActivated \"$username\" 1700000000000")).getBoolean("valid"))
        assertTrue(resolved(js.call("registerUserId \"$accessToken\" \"cuid-2\" 1700000000000")).getString("message").contains("cuid-2"))
        // Registering through the access token must set the server's client user id for this user
        // to cuid-2.
        assertEquals("cuid-2", TestAuthServer.server.clientUserId("elbetra-app", username))

        val renewed = resolved(js.call("refreshAccessToken \"$refreshToken\""))
        // A refresh returns a new access token, and a refresh token the server never issued is
        // rejected with invalid_grant.
        assertNotEquals(accessToken, renewed.getString("accessToken"))
        assertTrue(js.call("refreshAccessToken \"unknown\"").startsWith("rejected: invalid_grant"))
        assertTrue(resolved(js.call("invalidateToken \"$refreshToken\"")).has("timestamp"))
        // After invalidateToken, the same refresh token can no longer be used.
        assertTrue(js.call("refreshAccessToken \"$refreshToken\"").startsWith("rejected: invalid_grant"))
    }

    @Test
    fun storedCredentials() {
        // With nothing saved, getCredentials rejects with the credential manager's exact message,
        // and invalidateCredentials fails the same way.
        val noneStored = js.call("getCredentials null 0 {}")
        assertEquals("rejected: invalid_state.credential_manager_exception No Credentials were previously set.", noneStored)
        assertTrue(js.call("invalidateCredentials").startsWith("rejected: invalid_state.credential_manager_exception"))

        val credentials = signIn()
        assertEquals("resolved: true", js.call("saveCredentials $credentials"))
        assertEquals("resolved: true", js.call("hasValidCredentials 0"))
        assertEquals(credentials.getString("accessToken"), resolved(js.call("getCredentials null 0 {}")).getString("accessToken"))
        // Asked to last longer than the access token does, the manager renews it through the server.
        val renewed = resolved(js.call("getCredentials null 600 {}"))
        assertNotEquals(credentials.getString("accessToken"), renewed.getString("accessToken"))
        // The renewed token is stored, so a later request with 0 returns it.
        assertEquals(renewed.getString("accessToken"), resolved(js.call("getCredentials null 0 {}")).getString("accessToken"))

        assertTrue(resolved(js.call("invalidateCredentials")).has("timestamp"))
        assertEquals("resolved: false", js.call("hasValidCredentials 0"))
        // invalidateCredentials also revokes the refresh token on the server, since refreshing
        // with it afterwards is rejected.
        assertTrue(js.call("refreshAccessToken \"${credentials.getString("refreshToken")}\"").startsWith("rejected: invalid_grant"))

        assertEquals("resolved: true", js.call("saveCredentials $credentials"))
        // clearCredentials likewise leaves no valid credentials stored.
        assertEquals("resolved: true", js.call("clearCredentials"))
        assertEquals("resolved: false", js.call("hasValidCredentials 0"))
    }

    @Test
    fun readingTheUserLogsNoTokenPayload() {
        val token = signIn().getString("accessToken")
        // The token serves as both ID token and access token. The user read from it must carry the
        // username, and no log line may contain the token's middle, dot-separated payload part.
        val user = Credentials(token, token, "Bearer", null, 300.0, 0L, null, null, 0L).user
        assertEquals(username, user.name)
        assertTrue(ShadowLog.getLogs().none { it.msg.contains(token.split(".")[1]) })
    }

    @Test
    fun aNestedReadOnlyPayloadIsSignedAndLeftAsItIs() {
        val device = mapOf("os" to "android", "model" to "pixel")
        val payload = mapOf("device" to device)
        val signature = SignatureCreatorImpl().generateSignature(payload, "secret")
        // Signing read-only Kotlin maps gives the same signature as signing HashMaps with the same
        // content.
        assertEquals(SignatureCreatorImpl().generateSignature(hashMapOf("device" to hashMapOf("os" to "android", "model" to "pixel")), "secret"), signature)
        // Signing must leave the payload holding the very same inner map instance.
        assertSame(device, payload["device"])
    }

    @Test
    fun theClientIdIsSentInStandardBase64() {
        // "ab~:" is "YWJ+Og==" in standard Base64 and "YWJ-Og==" in the URL-safe alphabet.
        val app = RuntimeEnvironment.getApplication()
        // The account is built with "ab~" as its client id. A successful getClientConfig returning
        // otpLength 6 is what the test takes as the server accepting the standard Base64 form.
        val account = DrabeNex(app, "ab~", SdkConfigImpl(app, true, app.packageName, JsBridge.CLIENT_ID))
        val outcome = AtomicReference<Any>()
        // Either outcome is stored so that waitFor ends in both cases, and on failure the
        // assertion below shows the exception.
        AuthenticationApiClient(account).getClientConfig().start(object : Callback<ClientConfigResponse, AuthenticationException> {
            override fun onSuccess(result: ClientConfigResponse) = outcome.set(result.otpLength)
            override fun onFailure(error: AuthenticationException) = outcome.set(error)
        })
        assertTrue(js.waitFor { outcome.get() != null })
        assertEquals(6, outcome.get())
    }
}
