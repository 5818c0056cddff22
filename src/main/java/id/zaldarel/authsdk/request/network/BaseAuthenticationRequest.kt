/*
 * Lets a credentials request be typed as an AuthenticationRequest. Each call is passed on to the
 * wrapped request, and the chaining methods return this wrapper, not the inner request, so chained
 * calls keep the AuthenticationRequest type.
 */
package id.zaldarel.authsdk.request.network

import id.zaldarel.authsdk.callback.Callback
import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.response.Credentials

/**
 * An [AuthenticationRequest] over a plain request to the token endpoint.
 */
internal class BaseAuthenticationRequest(
    private val request: Request<Credentials, AuthenticationException>,
    clientId: String,
    baseURL: String,
) : AuthenticationRequest {
    override fun addParameters(parameters: Map<String, String>): AuthenticationRequest {
        request.addParameters(parameters)
        return this
    }

    override fun addHeader(name: String, value: String): AuthenticationRequest {
        request.addHeader(name, value)
        return this
    }

    override fun start(callback: Callback<Credentials, AuthenticationException>) = request.start(callback)
}
