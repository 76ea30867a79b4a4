/*
 * Drives NEVoiceRoomKit against a MockWebServer whose dispatcher answers the room server's paths
 * under /scene/apps/KEY/v1/ with fixed JSON. The answer helper turns each callback into a pair,
 * (0, data) or (code, message), by idling Robolectric's main looper until a result arrives. The
 * first test runs init, login, create, join, seat, mute, leave and end, then checks the listener
 * events and the recorded requests. The second checks that calls made in the wrong order fail with
 * -1 before any request is sent. The third checks that a user who joins the RTC channel later is
 * fetched into the member list.
 */
package com.netease.yunxin.kit.voiceroomkit

import android.app.Application
import android.os.Looper
import com.netease.yunxin.kit.voiceroomkit.api.NECreateVoiceRoomOptions
import com.netease.yunxin.kit.voiceroomkit.api.NECreateVoiceRoomParams
import com.netease.yunxin.kit.voiceroomkit.api.NEJoinVoiceRoomOptions
import com.netease.yunxin.kit.voiceroomkit.api.NEJoinVoiceRoomParams
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomEndReason
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKitConfig
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomListener
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomRole
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomInfo
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomMember
import com.netease.yunxin.kit.voiceroomkit.impl.VoiceRoomKitImpl
import java.util.concurrent.atomic.AtomicReference
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The room actions' calls on NEVoiceRoomKit, with the room server played on loopback.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VoiceRoomKitTest {
  private val server = MockWebServer()
  /**
   * Both the create and the join answers embed this room, which the kit must map to
   * NEVoiceRoomInfo("r1", 7, "Tarot", "host1", null, 9): liveRecordId 7, seatCount 9, anchor
   * userUuid host1.
   */
  private val room = """{"anchor":{"userUuid":"host1"},"liveModel":{"roomUuid":"r1","liveRecordId":7,"liveTopic":"Tarot","seatCount":9}}"""
  private val events = mutableListOf<String>()
  /**
   * This is lazy, so the URL is read only when a test first uses the config, after setUp has
   * started the server.
   */
  private val config by lazy { NEVoiceRoomKitConfig("KEY", mapOf("baseUrl" to server.url("/").toString())) }

  @Before
  fun setUp() {
    server.dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest): MockResponse {
        // With the prefix gone, "POST rooms/r1/members" matches a key below; a path outside the
        // prefix keeps its full form and falls to the 404 branch.
        val path = request.path!!.removePrefix("/scene/apps/KEY/v1/")
        val body = when ("${request.method} $path") {
          "POST login" -> if (request.body.readUtf8().contains("\"token\":\"t1\"")) "{}" else """{"code":1026,"msg":"bad token"}"""
          "POST rooms" -> """{"code":0,"data":$room}"""
          "POST rooms/r1/members" -> """{"code":0,"data":{"channelName":"r1","rtcUid":11,"room":$room,"members":[]}}"""
          "POST rooms/r1/seat/action", "DELETE rooms/r1/members/u1", "DELETE rooms/r1" -> """{"code":0}"""
          "GET rooms/r1/members" -> """{"code":0,"data":[{"account":"u1","name":"Ann","role":"host","rtcUid":11},{"account":"u2","name":"Bo","role":"audience","rtcUid":12}]}"""
          else -> return MockResponse().setResponseCode(404).setBody("""{"code":1004,"msg":"room not exist"}""")
        }
        return MockResponse().setBody(body)
      }
    }
    server.start()
  }

  @After
  fun tearDown() {
    server.shutdown()
  }

  /** Calls the kit and waits for its answer: (0, data) or (code, message). */
  private fun <T> answer(call: (NEVoiceRoomCallback<T>) -> Unit): Pair<Int, Any?> {
    // The reference lets a result written from another thread be seen by the polling loop below.
    val result = AtomicReference<Pair<Int, Any?>>()
    call(object : NEVoiceRoomCallback<T> {
      override fun onSuccess(t: T) = result.set(0 to t)

      override fun onFailure(code: Int, msg: String?) = result.set(code to msg)
    })
    // This polls for up to 5 s. Each turn runs the tasks posted to Robolectric's main looper,
    // which run only when it is idled, and the sleep gives network threads time. On a timeout the
    // result is null, so a caller's .first throws.
    val end = System.currentTimeMillis() + 5000
    while (result.get() == null && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(5)
    }
    // This last idle runs tasks posted together with the result, such as listener events, before
    // the caller asserts.
    shadowOf(Looper.getMainLooper()).idle()
    return result.get()
  }

  @Test
  fun roomActionsAnswerThroughTheKit() {
    val kit = NEVoiceRoomKit.getInstance()
    kit.addVoiceRoomListener(object : NEVoiceRoomListener {
      override fun onMemberLeaveRoom(members: List<NEVoiceRoomMember>) {}
      override fun onMemberAudioMuteChanged(member: NEVoiceRoomMember, mute: Boolean, operateBy: NEVoiceRoomMember?) {
        events += "mute ${member.account} $mute"
      }
      override fun onRoomEnded(reason: NEVoiceRoomEndReason) {
        events += "ended $reason"
      }
      override fun onConnected(networkType: String) {}
      override fun onDisconnected() {}
    })
    assertEquals(0, answer<Unit> { kit.initialize(RuntimeEnvironment.getApplication(), config, it) }.first)
    // The failed login must leave the kit logged out.
    assertEquals(1026 to "bad token", answer<Unit> { kit.login("u1", "wrong", it) })
    assertFalse(kit.isLoggedIn())
    assertEquals(0, answer<Unit> { kit.login("u1", "t1", it) }.first)

    val created = answer<NEVoiceRoomInfo> { kit.createRoom(NECreateVoiceRoomParams("Tarot", "Ann"), NECreateVoiceRoomOptions(), it) }
    assertEquals(NEVoiceRoomInfo("r1", 7, "Tarot", "host1", null, 9), created.second)

    val join = { uuid: String -> answer<Unit> { kit.joinRoom(NEJoinVoiceRoomParams(uuid, "Ann", role = NEVoiceRoomRole.HOST), NEJoinVoiceRoomOptions(), it) } }
    assertEquals(1004 to "room not exist", join("nope"))
    assertEquals(0, join("r1").first)
    assertEquals("r1", kit.getCurrentRoomInfo()?.roomUuid)

    assertEquals(0, answer<Unit> { kit.submitSeatRequest(1, true, null, it) }.first)
    assertEquals(0, answer<Unit> { kit.leaveSeat(it) }.first)
    assertEquals(0, answer<Unit> { kit.muteMyAudio(it) }.first)
    assertFalse(kit.getLocalMember()!!.isAudioOn)

    assertEquals(0, answer<Unit> { kit.leaveRoom(it) }.first)
    assertNull(kit.getCurrentRoomInfo())
    assertEquals(0, join("r1").first)
    assertEquals(0, answer<Unit> { kit.endRoom(it) }.first)
    assertEquals(listOf("mute u1 true", "ended LEAVE_BY_SELF", "ended CLOSE_BY_MEMBER"), events)

    // This drains each recorded request in order as ("method path user-header", body). Bounding
    // the count by requestCount keeps takeRequest from blocking.
    val requests = (1..server.requestCount).map { server.takeRequest().let { r -> "${r.method} ${r.path} ${r.getHeader("user")}" to r.body.readUtf8() } }
    // Initialize sends no request (see the second test), so index 5 is the sixth request: bad
    // login, good login, create, join nope, join r1, then the seat action.
    assertEquals("""{"action":"submitRequest","seatIndex":1,"exclusive":true}""", requests[5].second)
    // The last request is endRoom's DELETE, sent with the logged-in account u1 in the user header.
    assertEquals("DELETE /scene/apps/KEY/v1/rooms/r1 u1", requests.last().first)
  }

  @Test
  fun callsOutOfOrderAnswerErrorsWithoutReachingTheServer() {
    // A fresh VoiceRoomKitImpl is used because the getInstance singleton may still be initialised
    // and logged in from another test.
    val kit = VoiceRoomKitImpl()
    assertEquals(-1 to "NEVoiceRoomKit is not initialized", answer<Unit> { kit.login("u1", "t1", it) })
    answer<Unit> { kit.initialize(RuntimeEnvironment.getApplication(), config, it) }
    assertEquals(-1 to "not logged in", answer<NEVoiceRoomInfo> { kit.createRoom(NECreateVoiceRoomParams(), NECreateVoiceRoomOptions(), it) })
    answer<Unit> { kit.login("u1", "t1", it) }
    assertEquals(-1 to "not in a room", answer<Unit> { kit.muteMyAudio(it) })
    assertEquals(-1 to "not in a room", answer<Unit> { kit.submitSeatRequest(1, false, null, it) })
    val join = { answer<Unit> { kit.joinRoom(NEJoinVoiceRoomParams("r1", "Ann"), NEJoinVoiceRoomOptions(), it) } }
    assertEquals(0, join().first)
    assertEquals(-1 to "already in a room", join())
    // Only the successful login and join reached the server; every -1 answer above was produced
    // inside the kit.
    assertEquals(listOf("POST /scene/apps/KEY/v1/login", "POST /scene/apps/KEY/v1/rooms/r1/members"), (1..server.requestCount).map { server.takeRequest().let { r -> "${r.method} ${r.path}" } })
    answer<Unit> { kit.leaveRoom(it) }
  }

  @Test
  fun aMemberWhoJoinsAfterUsIsInTheMemberList() {
    val kit = VoiceRoomKitImpl()
    answer<Unit> { kit.initialize(RuntimeEnvironment.getApplication(), config, it) }
    answer<Unit> { kit.login("u1", "t1", it) }
    answer<Unit> { kit.joinRoom(NEJoinVoiceRoomParams("r1", "Ann"), NEJoinVoiceRoomOptions(), it) }
    // the engine reports users in the channel by RTC id: the one already known, then one who came later
    kit.onUserJoined(11)
    kit.onUserJoined(12)
    val end = System.currentTimeMillis() + 5000
    // After the list reaches two members, the extra 100 ms lets a late duplicate add show up as a
    // longer list.
    while (kit.getAllMemberList().size < 2 && System.currentTimeMillis() < end) Thread.sleep(5)
    Thread.sleep(100)
    val accounts = kit.getAllMemberList().map { it.account }
    answer<Unit> { kit.leaveRoom(it) }
    // The accounts are read before leaving and asserted after it, so the room is left even when
    // the assertion fails.
    assertEquals(listOf("u1", "u2"), accounts)
  }
}
