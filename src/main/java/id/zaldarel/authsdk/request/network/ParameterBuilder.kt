/*
 * Collects string parameters, with each setter returning the builder for chaining. asDictionary
 * hands out a copy, so later changes do not alter maps already taken.
 */
package id.zaldarel.authsdk.request.network

/**
 * Builds a request's parameters; setting a null value leaves the key out.
 */
class ParameterBuilder private constructor() {
    private val parameters = mutableMapOf<String, String>()

    fun setClientId(clientId: String): ParameterBuilder = set(CLIENT_ID_KEY, clientId)

    fun setGrantType(grantType: String): ParameterBuilder = set(GRANT_TYPE_KEY, grantType)

    fun setRefreshToken(refreshToken: String): ParameterBuilder = set(REFRESH_TOKEN_KEY, refreshToken)

    fun set(key: String, value: String?): ParameterBuilder {
        // Null removes an earlier value, so set(key, null) undoes a previous set.
        if (value == null) parameters.remove(key) else parameters[key] = value
        return this
    }

    /**
     * Incoming values overwrite keys already set.
     */
    fun addAll(parameters: Map<String, String>): ParameterBuilder {
        this.parameters.putAll(parameters)
        return this
    }

    fun asDictionary(): Map<String, String> = parameters.toMap()

    companion object {
        const val CLIENT_ID_KEY = "client_id"
        const val GRANT_TYPE_KEY = "grant_type"
        const val REFRESH_TOKEN_KEY = "refresh_token"

        @JvmStatic
        fun newBuilder(): ParameterBuilder = ParameterBuilder()
    }
}
