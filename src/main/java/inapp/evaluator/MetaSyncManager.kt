/*
 * Runs meta syncs for one SDK instance through the shared InAppController and decides per request
 * whether a fetch is needed. syncMetaWithType holds lock and is the entry point. It queues
 * immediate requests while a sync is marked in progress, and skips immediate requests whose uid
 * and identities match the cached ones. Other calls fetch only when the last sync failed or is
 * older than the interval. After every attempt, syncMeta records the result, calls one callback,
 * then drains one queued request back through syncMetaWithType.
 */
package inapp.evaluator

import sdk.SdkInstance
import sync.SyncType
import callback.MetaSyncCallback
import testinapp.TestSyncFailure
import request.SyncRequest
import manager.EventTracker
import android.content.Context
import app.serialization.toJsonObject
import storage.StorageProvider
import app.json.JsonSupport
import kotlinx.serialization.json.JsonObject
import utils.DateUtils
import utils.InAppUtils
import exceptions.AccountDisabledException
import exceptions.ApiException

internal class MetaSyncManager(private val sdkInstance: SdkInstance) {
    /**
     * initialised becomes true whenever an attempt ends or a drain finds the queue empty,
     * including after an immediate request that was skipped. resetMetaSyncStatus clears it.
     */
    private var initialised: Boolean = false
    private var syncSuccessful: Boolean = false
    /**
     * uid and identities hold the values last read from storage, and hasIdentityChanged compares
     * incoming requests against them. identities starts as an empty map, but a reset sets it to
     * null.
     */
    private var uid: String? = null
    private var identities: Map<String, Any>? = emptyMap()
    private var syncInProgress: Boolean = false
    private val tag = "InApp_8.8.1_MetaSyncManager"
    private val lock = Any()

    // Immediate sync requests received while a sync is in progress
    private val pendingImmediateSyncs: ArrayList<SyncRequest> = arrayListOf()

    /**
     * Reads the stored identities and uid, caches them in the fields above, and syncs with
     * identifiers built from them. The request-based path in syncMetaWithType never updates these
     * cached fields.
     */
    private fun fetchIdentitiesAndSync(
        context: Context,
        onSuccess: MetaSyncCallback,
        onFailed: MetaSyncCallback
    ) {
        sdkInstance.logger.d(4) {
            "$tag fetchUserIdentitiesAndSyncMeta():"
        }
        identities = StorageProvider.getUserIdentities(context, sdkInstance)
        uid = StorageProvider.getUid(context, sdkInstance)

        sdkInstance.logger.d(4) {
            "$tag fetchUserIdentitiesAndSyncMeta(): user identity: $identities, uid: $uid"
        }
        context.syncMeta(
            JsonSupport.buildIdentifiers(uid, identities, null),
            onSuccess,
            onFailed
        )
    }

    private fun Context.syncMeta(
        identifiers: JsonObject,
        onSuccess: MetaSyncCallback,
        onFailed: MetaSyncCallback
    ) {
        try {
            sdkInstance.logger.d {
                "$tag syncMeta() :  identifiers: $identifiers "
            }
            syncInProgress = true
            val controller = InAppInstanceProvider.getController(this, sdkInstance)
            // Fetch, process and notify run in this order. An exception from any of them skips the
            // remaining steps and the success flag, and goes to the catch block.
            controller.fetchMeta(
                InAppUtils.getDeviceType(this),
                InAppUtils.hasPushPermission(this),
                StorageProvider.getDeviceInfo(this, sdkInstance).toJsonObject(),
                identifiers
            )
            controller.processFetchedMeta()
            controller.notifyMetaSynced()

            InAppInstanceProvider.getTestHandler(this, sdkInstance).onMetaSyncSuccess()
            syncSuccessful = true

            // markSyncComplete runs before onSuccess, so the callback already sees
            // isSyncSuccessful() return true.
            markSyncComplete()
            onSuccess.invoke(this)
        } catch (throwable: Throwable) {
            // Only ApiException records a test sync failure event. AccountDisabledException is
            // logged without the throwable, and anything else is logged with it. All three then
            // reach the same failure bookkeeping.
            when (throwable) {
                is ApiException -> {
                    sdkInstance.logger.d(1, throwable) {
                        "$tag syncMeta() : Meta Sync API Failed"
                    }
                    /*
                        Track test sync failure event
                    */
                    EventTracker.trackEvent(
                        sdkInstance,
                        TestSyncFailure(
                            "TEST_INAPP_META_SYNC_FAIL",
                            testInAppMeta = getTestInAppMeta(sdkInstance)
                        )
                    )
                }

                is AccountDisabledException -> {
                    sdkInstance.logger.d(1) {
                        "$tag syncMeta() : Account or SDK Disabled."
                    }
                }

                else -> sdkInstance.logger.d(1, throwable) {
                    "$tag syncMeta() : "
                }
            }
            syncSuccessful = false
            markSyncComplete()
            onFailed.invoke(this)
        } finally {
            // Runs after success and failure alike. Because markSyncComplete has already cleared
            // syncInProgress, a drained request is not queued again and goes on to the identity
            // check.
            triggerPendingSync(
                SyncType.IMMEDIATE,
                onSuccess,
                onFailed
            )
        }
    }

    /**
     * Takes the oldest queued request and runs it with this caller's callbacks, since the queue
     * stores only the request and not the callbacks given when it was queued. With nothing queued,
     * it clears the in-progress flag and marks the manager initialised. Errors from the nested
     * sync are logged, not rethrown.
     */
    private fun Context.triggerPendingSync(
        syncType: SyncType,
        onSuccess: MetaSyncCallback,
        onFailed: MetaSyncCallback
    ) {
        try {
            sdkInstance.logger.d {
                "$tag triggerPendingSync(): pendingImmediateSyncs: ${pendingImmediateSyncs.size}"
            }
            if (pendingImmediateSyncs.isNotEmpty()) {
                syncMetaWithType(
                    this,
                    syncType,
                    pendingImmediateSyncs.removeAt(0),
                    onSuccess,
                    onFailed
                )
            } else {
                syncInProgress = false
                initialised = true
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.d(1, throwable) {
                "$tag triggerPendingSync(): "
            }
        }
    }

    private fun markSyncComplete() {
        syncInProgress = false
        initialised = true
    }

    fun isInitialised(): Boolean = initialised

    /**
     * Before any attempt ends, this and isSyncSuccessful() are both false.
     */
    fun isSyncFailed(): Boolean = initialised && syncSuccessful.not()

    fun isSyncSuccessful(): Boolean = initialised && syncSuccessful

    fun isServerSyncRequired(
        lastSyncTime: Long,
        currentTime: Long,
        syncInterval: Long,
        isSyncSuccessful: Boolean
    ): Boolean {
        sdkInstance.logger.d(4) {
            "$tag isServerSyncRequired(): "
        }
        // Example: with last sync 1000 and interval 500, a sync is needed at 1600 but not at 1500,
        // because the comparison is strict. A false isSyncSuccessful always requires one, and the
        // caller passes isSyncSuccessful(), which stays false until an attempt has ended.
        return isSyncSuccessful.not() || lastSyncTime + syncInterval < currentTime
    }

    fun resetMetaSyncStatus() {
        sdkInstance.logger.d {
            "$tag resetMetaSyncStatus() : Reset InApp Meta sync status"
        }
        // The pending queue and syncInProgress are left as they are.
        initialised = false
        syncSuccessful = false
        uid = null
        identities = null
    }

    fun hasIdentityChanged(
        uid: String?,
        identities: Map<String, Any>?,
        syncRequest: SyncRequest?
    ): Boolean {
        val identitiesFromPayload = syncRequest?.payload?.getMap("identities")
        val uidFromPayload = syncRequest?.payload?.getString("uid")
        // Map equality is by content. With a null request both payload values are null, so the
        // result is false only when uid and identities are both null, as after
        // resetMetaSyncStatus. The initial empty identities map still counts as changed.
        return uidFromPayload != uid || identitiesFromPayload != identities
    }

    // Immediate requests are queued while a sync runs and skipped when the identifiers are unchanged;
    // other sync types fetch the meta only when the last sync is older than the sync interval
    fun syncMetaWithType(
        context: Context,
        syncType: SyncType,
        syncRequest: SyncRequest?,
        onMetaSyncSuccess: MetaSyncCallback,
        onMetaSyncFailed: MetaSyncCallback
    ) {
        synchronized(lock) {
            sdkInstance.logger.d {
                "$tag syncMeta() : $syncRequest, syncType: $syncType"
            }
            if (syncType == SyncType.IMMEDIATE && syncRequest != null) {
                if (syncInProgress) {
                    sdkInstance.logger.d(4) {
                        "$tag syncMeta(): Sync already in progress, adding to pendingImmediateSyncs"
                    }
                    pendingImmediateSyncs.add(syncRequest)
                    sdkInstance.logger.d(4) {
                        "$tag syncMeta(): pendingImmediateSyncs: ${pendingImmediateSyncs.size}"
                    }
                    return
                }
                if (hasIdentityChanged(uid, identities, syncRequest).not()) {
                    sdkInstance.logger.d(4) {
                        "$tag syncMeta(): user identifiers are unchanged, cancelling sync with $syncType"
                    }
                    // A skipped request still drains the queue. With an empty queue, this marks
                    // the manager initialised without touching syncSuccessful.
                    context.triggerPendingSync(syncType, onMetaSyncSuccess, onMetaSyncFailed)
                } else {
                    context.syncMeta(
                        JsonSupport.buildIdentifiersFromRequest(syncRequest),
                        onMetaSyncSuccess,
                        onMetaSyncFailed
                    )
                }
            } else {
                sdkInstance.logger.d {
                    "$tag syncMeta() : will try syncing meta"
                }
                val controller = InAppInstanceProvider.getController(
                    context = context,
                    sdkInstance = sdkInstance
                )
                // When no sync is required, neither callback is invoked.
                if (isServerSyncRequired(
                        lastSyncTime = controller.getLastSyncTime(),
                        currentTime = DateUtils.currentTimeMillis(),
                        syncInterval = controller.getSyncInterval(),
                        isSyncSuccessful = isSyncSuccessful()
                    )
                ) {
                    fetchIdentitiesAndSync(
                        context,
                        onMetaSyncSuccess,
                        onMetaSyncFailed
                    )
                }
            }
        }
    }
}
