package core

import kotlinx.serialization.Serializable

/**
 * The workspace's id and the base URL of MoEngage's API for it (null when no server is set).
 */
@Serializable
internal class WorkspaceConfig(val workspaceId: String, val baseUrl: String?, val isEuDataCenter: Boolean)
