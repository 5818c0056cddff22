package core

internal object WorkspaceConfigFactory {

    /** Setting that points the SDK at MoEngage's API, e.g. http://127.0.0.1:18082. */
    const val BASE_URL_PROPERTY = "moengage.baseUrl"

    fun create(workspaceId: String, isEuDataCenter: Boolean): WorkspaceConfig =
        WorkspaceConfig(workspaceId, System.getProperty(BASE_URL_PROPERTY)?.trimEnd('/'), isEuDataCenter)
}
