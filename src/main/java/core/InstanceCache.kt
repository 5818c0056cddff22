package core

import model.IntegrationMeta

/** What an SDK instance keeps in memory: the partner integrations that registered with it. */
internal class InstanceCache {
    private val integrations = mutableListOf<IntegrationMeta>()

    val integrationMeta: List<IntegrationMeta>
        get() = synchronized(integrations) { integrations.toList() }

    fun addIntegrationMeta(meta: IntegrationMeta) = synchronized(integrations) {
        integrations.add(meta)
    }
}
