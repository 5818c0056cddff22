/*
 * Drives the in-app meta sync in three steps: fetchMeta keeps the server's answer in fetchedMeta,
 * processFetchedMeta writes its campaigns and timings to local storage and clears it, and
 * notifyMetaSynced hands the stored active campaigns to the meta store. The getters read sync and
 * display timing back from local storage.
 */
package repository

import exceptions.AccountDisabledException
import inapp.evaluator.InAppInstanceProvider
import kotlinx.serialization.json.JsonObject
import local.LocalDataSource
import model.GlobalState
import org.json.JSONArray
import org.json.JSONObject
import remote.RemoteDataSource
import sdk.SdkInstance
import utils.DateUtils
import utils.InstanceUtils

/**
 * Fetches the in-app meta from the server, stores it, and hands the stored campaigns to the meta store.
 */
internal class InAppController(
    private val localDataSource: LocalDataSource,
    private val remoteDataSource: RemoteDataSource,
    private val sdkInstance: SdkInstance
) {
    private val tag = "InApp_8.8.1_InAppController"

    /**
     * Volatile so that the answer written by fetchMeta on one thread is seen when another thread
     * processes it.
     */
    @Volatile
    private var fetchedMeta: JSONObject? = null

    fun fetchMeta(deviceType: String, hasPushPermission: Boolean, deviceInfo: JsonObject, identifiers: JsonObject) {
        // Throws before any request is made, so an answer fetched earlier and not yet processed
        // stays in place.
        if (InstanceUtils.isSdkDisabled(sdkInstance)) throw AccountDisabledException()
        fetchedMeta = remoteDataSource.fetchMeta(deviceType, hasPushPermission, deviceInfo, identifiers)
    }

    /** Stores the campaigns, the sync interval (s in the answer) and the delay between in-apps. */
    fun processFetchedMeta() {
        // Returns without writing anything when no answer is held, for example on a second call
        // after the field was cleared.
        val meta = fetchedMeta ?: return
        localDataSource.storeCampaigns(meta.optJSONArray("campaigns") ?: JSONArray())
        // The answer gives seconds and storage keeps ms. For example, 900 becomes 900000. When the
        // key is absent, the stored 3,600,000 ms becomes 3600 and then 3,600,000 again.
        localDataSource.storeSyncMeta(
            meta.optLong("sync_interval", localDataSource.getSyncInterval() / 1000) * 1000,
            meta.optLong("min_delay_btw_inapps", 0L),
            DateUtils.currentTimeMillis()
        )
        // Cleared so that the same answer is not stored a second time.
        fetchedMeta = null
    }

    fun notifyMetaSynced() {
        val campaigns = localDataSource.getActiveCampaigns()
        InAppInstanceProvider.getMetaStore(sdkInstance).update(campaigns)
        sdkInstance.logger.d(3) { "$tag notifyMetaSynced() : ${campaigns.size} campaigns" }
    }

    fun getLastSyncTime(): Long = localDataSource.getLastSyncTime()

    fun getSyncInterval(): Long = localDataSource.getSyncInterval()

    /**
     * Combines the stored delay and last show time with the current time in seconds.
     */
    fun getGlobalState(): GlobalState =
        GlobalState(localDataSource.getGlobalDelay(), localDataSource.getLastShowTime(), DateUtils.currentSeconds())
}
