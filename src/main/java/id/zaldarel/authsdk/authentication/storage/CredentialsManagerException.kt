package id.zaldarel.authsdk.authentication.storage

import id.zaldarel.authsdk.exceptions.Exception

/**
 * An error of the credentials manager: nothing stored, or stored credentials that can't be renewed.
 */
class CredentialsManagerException(message: String, cause: Throwable? = null) : Exception(message, cause)
