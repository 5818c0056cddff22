package id.zaldarel.authsdk.callback

import id.zaldarel.authsdk.exceptions.AuthenticationException

/**
 * Callback of a request to the authentication server.
 */
interface AuthenticationCallback<T> : Callback<T, AuthenticationException>
