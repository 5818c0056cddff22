/*
 * Stores credentials as Gson JSON under one preferences key and hands them back through a
 * callback. getCredentials returns the stored copy directly while it is still valid and its scope
 * matches. Otherwise it renews the credentials with the refresh token through the API client,
 * saves the renewed set and returns that. hasValidCredentials applies the same expiry rule without
 * calling the server.
 */
package id.zaldarel.authsdk.authentication.storage

import android.content.Context
import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.provider.AuthenticationApiClient
import id.zaldarel.authsdk.request.network.GsonProvider
import id.zaldarel.authsdk.response.Credentials
import id.zaldarel.authsdk.response.OptionalCredentials

/**
 * Keeps the user's credentials in the storage and hands them out, renewing them through the
 * server with the refresh token once they expire.
 */
class SecureCredentialsManager internal constructor(
    context: Context,
    private val apiClient: AuthenticationApiClient,
    private val storage: SharedPreferencesStorage,
) {
    private val gson = GsonProvider.gson

    fun saveCredentials(credentials: Credentials) {
        // Rejects credentials only when both tokens are empty, since either one is enough.
        if (credentials.accessToken.isEmpty() && credentials.idToken.isEmpty()) {
            throw CredentialsManagerException("Credentials must have a valid access_token or id_token value.")
        }
        storage.store(KEY_CREDENTIALS, gson.toJson(credentials))
    }

    fun clearCredentials() {
        storage.remove(KEY_CREDENTIALS)
    }

    /**
     * A minTtl of 0 asks only whether the credentials have not yet expired or can be renewed.
     */
    fun hasValidCredentials(): Boolean = hasValidCredentials(0)

    /** Stored credentials that stay valid for minTtl seconds more, or that can be renewed. */
    fun hasValidCredentials(minTtl: Long): Boolean {
        val json = storage.retrieveString(KEY_CREDENTIALS)
        if (json.isNullOrEmpty()) return false
        val stored = gson.fromJson(json, OptionalCredentials::class.java)
        // Expired credentials still count as valid when they carry a refresh token.
        return !willExpire(stored.expiresAt, minTtl) || !stored.refreshToken.isNullOrEmpty()
    }

    fun getCredentials(callback: Callback<Credentials, CredentialsManagerException>) =
        getCredentials(null, 0, emptyMap(), callback)

    /**
     * The stored credentials, renewed first when they expire within minTtl seconds or were
     * granted for another scope; the extra parameters go with the renewal.
     */
    fun getCredentials(
        scope: String?,
        minTtl: Int,
        parameters: Map<String, String>,
        callback: Callback<Credentials, CredentialsManagerException>,
    ) {
        val json = storage.retrieveString(KEY_CREDENTIALS)
        if (json.isNullOrEmpty()) {
            callback.onFailure(CredentialsManagerException("No Credentials were previously set."))
            return
        }
        val stored = gson.fromJson(json, OptionalCredentials::class.java)
        // Missing tokens and type become empty strings, so a Credentials can be built from the
        // optional stored copy.
        val credentials = Credentials(
            stored.idToken.orEmpty(), stored.accessToken.orEmpty(), stored.type.orEmpty(),
            stored.refreshToken, stored.expiresIn, stored.expiresAt, stored.scope,
            stored.refreshTokenExpiresIn, stored.refreshTokenExpiresAt,
        )
        // Scopes compare as sorted sets of space-separated words, so "openid email" equals "email
        // openid". A null scope never forces renewal.
        val scopeChanged = scope != null && scope.split(" ").toSortedSet() != stored.scope.orEmpty().split(" ").toSortedSet()
        // For example, a minTtl of 60 renews credentials that expire within the next minute.
        if (!willExpire(stored.expiresAt, minTtl.toLong()) && !scopeChanged) {
            callback.onSuccess(credentials)
            return
        }
        val refreshToken = stored.refreshToken
        if (refreshToken.isNullOrEmpty()) {
            callback.onFailure(CredentialsManagerException("Credentials need to be renewed but no Refresh Token is available to renew them."))
            return
        }
        // The requested scope, when given, is sent with the renewal so the server issues
        // credentials for it.
        val request = apiClient.renewAuth(refreshToken).addParameters(parameters)
        if (scope != null) request.addParameters(mapOf(SCOPE_KEY to scope))
        request.start(object : Callback<Credentials, AuthenticationException> {
            override fun onSuccess(result: Credentials) {
                // A server that keeps the refresh token sends none back.
                val renewed = Credentials(
                    result.idToken, result.accessToken, result.type,
                    result.refreshToken ?: refreshToken, result.expiresIn, result.expiresAt, result.scope,
                    result.refreshTokenExpiresIn, result.refreshTokenExpiresAt,
                )
                // The renewed set replaces the stored one before the caller receives it.
                // saveCredentials throws if both tokens came back empty.
                saveCredentials(renewed)
                callback.onSuccess(renewed)
            }

            override fun onFailure(error: AuthenticationException) {
                // The server error is kept as the cause of the manager's exception.
                callback.onFailure(CredentialsManagerException("An error occurred while trying to use the Refresh Token to renew the Credentials.", error))
            }
        })
    }

    /**
     * expiresAt is read as epoch milliseconds and compared with now plus minTtl seconds, and an
     * exact match counts as expired.
     */
    private fun willExpire(expiresAt: Long, minTtlSeconds: Long): Boolean =
        expiresAt <= System.currentTimeMillis() + minTtlSeconds * 1000

    private companion object {
        const val KEY_CREDENTIALS = "com.drabenex.credentials"
        const val SCOPE_KEY = "scope"
    }
}
