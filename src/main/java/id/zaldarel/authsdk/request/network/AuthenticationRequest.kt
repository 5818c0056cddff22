package id.zaldarel.authsdk.request.network

import id.zaldarel.authsdk.exceptions.AuthenticationException
import id.zaldarel.authsdk.response.Credentials

/**
 * A request whose answer is a set of credentials.
 */
interface AuthenticationRequest : Request<Credentials, AuthenticationException> {
    override fun addParameters(parameters: Map<String, String>): AuthenticationRequest
}
