/*
 * Exercises the voice-room actions as JS calls them through JsSide, with a MockWebServer playing
 * the room server. The dispatcher answers by method and path. The call helper turns each settled
 * promise into a (code, payload) pair. The test checks both the answers and the exact sequence of
 * HTTP requests the calls produced. The calls run in one order: initialize with the mock server's
 * URL, log in, create, join, take and leave a seat, mute, leave, rejoin and end.
 */
package com.ixratro.aigcstar.tata.room.voice

import android.app.Activity
import com.facebook.react.bridge.JavaOnlyMap
import com.ixratro.aigcstar.tata.JsSide
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The room actions as the JavaScript calls them: mdRNEventEmitter.nativeMethod(name, params) with a
 * Promise, the room server played on loopback.
 */
@RunWith(RobolectricTestRunner::class)
class RoomActionsTest {
  private val server = MockWebServer()
  /**
   * One room payload is shared by the create and join answers. Anchor u1 and room r1 are the ids
   * later calls put into their paths, as in DELETE rooms/r1/members/u1.
   */
  private val room = """{"anchor":{"userUuid":"u1"},"liveModel":{"roomUuid":"r1","liveRecordId":7,"liveTopic":"Tarot","seatCount":9}}"""

  private lateinit var js: JsSide

  @Before
  fun setUp() {
    server.dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest): MockResponse {
        // Routes on the method plus the path after the base prefix. KEY in that prefix is the
        // appKey given to roomInitialize, so a request matches a case only if that key is in its
        // URL. Any other path, such as rooms/nope/members, gets a 404 whose body carries code
        // 1004.
        val body = when ("${request.method} ${request.path!!.removePrefix("/scene/apps/KEY/v1/")}") {
          "POST login" -> "{}"
          "POST rooms" -> """{"code":0,"data":$room}"""
          "POST rooms/r1/members" -> """{"code":0,"data":{"channelName":"r1","rtcUid":11,"room":$room,"members":[]}}"""
          "POST rooms/r1/seat/action", "DELETE rooms/r1/members/u1", "DELETE rooms/r1" -> """{"code":0}"""
          else -> return MockResponse().setResponseCode(404).setBody("""{"code":1004,"msg":"room not exist"}""")
        }
        return MockResponse().setBody(body)
      }
    }
    // Started in setUp so each test has its own port and request log. tearDown shuts it down.
    server.start()
    js = JsSide(Robolectric.buildActivity(Activity::class.java).setup().get())
  }

  @After
  fun tearDown() = server.shutdown()

  /** Nested maps arrive as plain maps, as ReadableNativeMap.toHashMap gives them. What JS gets back from nativeMethod: ("0", the resolved map) or (the code, the message). */
  private fun call(name: String, vararg params: Any?): Pair<String?, Any?> {
    val promise = js.call(name, *params)
    // A resolved promise carrying a map has its code entry removed and turned into text. A numeric
    // 0 or 0.0 becomes "0", and the rest of the map is the payload. A rejection, or a resolved
    // non-map value, comes back as the promise's own code and value.
    return if (promise.code == null && promise.value is JavaOnlyMap) {
      val map = (promise.value as JavaOnlyMap).toHashMap()
      (map.remove("code") as Number).toInt().toString() to map
    } else {
      promise.code to promise.value
    }
  }

  @Test
  fun roomActionsAnswerThroughNativeMethod() {
    // The appKey KEY becomes the prefix the dispatcher strips. extras.baseUrl is the mock server's
    // root URL.
    assertEquals("0", call("roomInitialize", "appKey", "KEY", "extras", mapOf("baseUrl" to server.url("/").toString())).first)
    assertEquals("0", call("loginRoom", "account", "u1", "token", "t1").first)
    val created = call("createRoom", "params", mapOf("title" to "Tarot", "nick" to "Ann"))
    assertEquals("0", created.first)
    assertEquals(true, (created.second as Map<*, *>)["rtcResult"].toString().contains("\"roomUuid\":\"r1\""))

    // roomUuid "nope" hits the dispatcher's 404. The pair compared is the body's code and msg:
    // ("1004", "room not exist").
    assertEquals("1004" to "room not exist", call("joinRoom", "params", mapOf("roomUuid" to "nope", "nick" to "Ann")))
    assertEquals("0", call("joinRoom", "params", mapOf("roomUuid" to "r1", "nick" to "Ann", "role" to "host")).first)
    // seatIndex is a Double, as numbers from JS are. ext is passed as null.
    assertEquals("0", call("submitSeatRequest", "seatIndex", 1.0, "exclusive", true, "ext", null).first)
    assertEquals("0", call("leaveSeat").first)
    assertEquals("0", call("muteMyAudio").first)
    assertEquals("0", call("leaveRoom").first)
    // Joining r1 again after leaveRoom must succeed, so endRoom below runs on a joined room.
    assertEquals("0", call("joinRoom", "params", mapOf("roomUuid" to "r1", "nick" to "Ann")).first)
    assertEquals("0", call("endRoom").first)

    // Drains the recorded requests in arrival order. Eleven calls give nine requests.
    // roomInitialize and muteMyAudio send none, submitSeatRequest and leaveSeat both post to
    // seat/action, and the failed join still leaves its request.
    val paths = (1..server.requestCount).map { server.takeRequest().let { r -> "${r.method} ${r.path!!.removePrefix("/scene/apps/KEY/v1/")}" } }
    assertEquals(
      listOf("POST login", "POST rooms", "POST rooms/nope/members", "POST rooms/r1/members", "POST rooms/r1/seat/action",
        "POST rooms/r1/seat/action", "DELETE rooms/r1/members/u1", "POST rooms/r1/members", "DELETE rooms/r1"),
      paths
    )
  }
}
