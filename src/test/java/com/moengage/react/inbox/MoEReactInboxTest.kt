/*
 * Calls the inbox module the way JavaScript does, through a ReactInstanceManager built from the
 * app's package list, against a local server that setUp fills with three messages each for APP_A
 * and APP_B. Each call blocks on a one-slot queue until the printed outcome arrives. Helpers wrap
 * the app id into the accountMeta payload and unwrap the data object of a resolved outcome. The
 * tests check the fetch order, storage kept per app, the unclicked count after a click or a
 * delete, and that malformed payloads reject without changing what is stored.
 */
package com.moengage.react.inbox

import com.facebook.react.ReactInstanceManager
import com.facebook.react.PackageList
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.MoEngageServer
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

/** The inbox module as JavaScript calls it, through the app's package list. */
@RunWith(RobolectricTestRunner::class)
class MoEReactInboxTest {
    /**
     * Each test gets its own server, started in setUp and stopped in tearDown.
     */
    private val server = MoEngageServer()
    private lateinit var bridge: ReactInstanceManager

    @Before
    fun setUp() {
        // The server holds three messages an hour apart, the first the newest, for APP_A and APP_B.
        val now = System.currentTimeMillis()
        // Message i was sent i hours ago, so message 1 is one hour old and the newest, while
        // message 3 is three hours old. All of them expire a day from now.
        for (appId in listOf("APP_A", "APP_B")) for (i in 1..3) {
            server.addInboxMessage(appId, JSONObject().put("campaign_id", "${appId}_inbox_$i")
                .put("title", "Message $i for $appId").put("message", "Inbox message $i").put("summary", "Summary $i")
                .put("tag", "general").put("sent_time", now - i * 3_600_000L).put("expiry", now + 86_400_000L)
                .put("payload", JSONObject()))
        }
        // The base URL is set before the bridge is built, and start(0) takes any free port.
        // tearDown clears the property again.
        System.setProperty("moengage.baseUrl", server.start(0))
        bridge = ReactInstanceManager(RuntimeEnvironment.getApplication(), PackageList(null).packages)
    }

    @After
    fun tearDown() {
        server.stop()
        System.clearProperty("moengage.baseUrl")
    }

    private fun call(method: String, payload: String): String {
        // The single slot holds the one outcome. poll waits at most 20 seconds, and the !! fails
        // the test if nothing arrived.
        val outcome = ArrayBlockingQueue<String>(1)
        bridge.call("MoEReactInbox", method, JSONArray().put(payload)) { outcome.offer(it) }
        return outcome.poll(20, TimeUnit.SECONDS)!!
    }

    /**
     * This is the payload shape that every module method here takes: the app id nested under
     * accountMeta.
     */
    private fun account(appId: String) = JSONObject().put("accountMeta", JSONObject().put("appId", appId))

    private fun data(outcome: String): JSONObject {
        assertTrue(outcome, outcome.startsWith("resolved: "))
        return JSONObject(outcome.removePrefix("resolved: ")).getJSONObject("data")
    }

    private fun fetch(appId: String) = data(call("fetchAllMessages", account(appId).toString())).getJSONArray("messages")

    private fun unclicked(appId: String) = data(call("getUnClickedCount", account(appId).toString())).getInt("unClickedCount")

    /**
     * Clicked and deleted messages are sent back as they were fetched, under data.message with the
     * platform set to android.
     */
    private fun withMessage(appId: String, message: JSONObject) =
        account(appId).put("data", JSONObject().put("platform", "android").put("message", message)).toString()

    @Test
    fun fetchAllMessagesGivesTheAppsMessagesFromTheServerNewestFirst() {
        val messages = fetch("APP_A")
        assertEquals(3, messages.length())
        assertEquals("Message 1 for APP_A", messages.getJSONObject(0).getJSONObject("text").getString("title"))
        assertEquals("Message 3 for APP_A", messages.getJSONObject(2).getJSONObject("text").getString("title"))
        // Fetching again still gives three messages, not six.
        assertEquals(3, fetch("APP_A").length())
        assertEquals("Message 1 for APP_B", fetch("APP_B").getJSONObject(0).getJSONObject("text").getString("title"))
        // An app the server holds no messages for gets an empty list, not a rejection.
        assertEquals(0, fetch("APP_C").length())
    }

    @Test
    fun getUnClickedCountCountsTheStoredMessagesOfTheApp() {
        // Nothing is stored before the first fetch, so the count is 0 even though the server holds
        // messages.
        assertEquals(0, unclicked("APP_A"))
        fetch("APP_A")
        assertEquals(3, unclicked("APP_A"))
        // Messages stored for APP_A do not count for APP_B.
        assertEquals(0, unclicked("APP_B"))
    }

    @Test
    fun trackMessageClickedMarksTheMessageForFetchAndCount() {
        val message = fetch("APP_A").getJSONObject(1)
        // Clicking the middle message (index 1) leaves 3 - 1 = 2 unclicked, and the next fetch
        // keeps the clicked flag at that same position.
        assertEquals("returned", call("trackMessageClicked", withMessage("APP_A", message)))
        assertEquals(2, unclicked("APP_A"))
        val after = fetch("APP_A")
        assertEquals(listOf(false, true, false), (0 until 3).map { after.getJSONObject(it).getBoolean("isClicked") })
    }

    @Test
    fun deleteMessageDropsTheMessageEvenThoughTheServerStillGivesIt() {
        val message = fetch("APP_A").getJSONObject(0)
        // Deleting the newest message leaves 2 of the 3, even though the server still returns it
        // on the next fetch.
        assertEquals("returned", call("deleteMessage", withMessage("APP_A", message)))
        val after = fetch("APP_A")
        assertEquals(2, after.length())
        assertTrue((0 until 2).none { after.getJSONObject(it).getLong("id") == message.getLong("id") })
        assertEquals(2, unclicked("APP_A"))
    }

    @Test
    fun malformedPayloadsRejectAndLeaveTheInboxAsItWas() {
        assertTrue(call("fetchAllMessages", "not json").startsWith("rejected: INBOX_ERROR"))
        // A payload with the app id at the top level, not under accountMeta, rejects with
        // INBOX_ERROR.
        assertTrue(call("getUnClickedCount", "{\"appId\":\"APP_A\"}").startsWith("rejected: INBOX_ERROR"))
        fetch("APP_A")
        // A delete without data.message still returns but removes nothing, so all 3 stay
        // unclicked.
        assertEquals("returned", call("deleteMessage", account("APP_A").toString()))
        assertEquals(3, unclicked("APP_A"))
    }
}
