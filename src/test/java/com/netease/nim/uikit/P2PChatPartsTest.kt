/*
 * Opens P2P chats with openP2P after seeding NimServer messages or backend `answers`. Assertions
 * read the message list through listTexts after chatIdle, which is imported as idle. JsSide plays
 * the JS side of the bridge. call sends a named method with key/value pairs, and each test expects
 * a null code back. fetchRequests lists the requests made to JS, and imFetchInfoRespose answers
 * one by its requestId. Setup signs in and also gives DemoCache the application context.
 */
package com.netease.nim.uikit

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.google.gson.Gson
import com.ixratro.aigcstar.tata.JsSide
import com.ixratro.aigcstar.tata.utils.MethodUtils
import com.ixtavan.tata.message.R
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.demo.session.extension.OrderAnswerAttachment
import com.netease.nim.demo.session.extension.OrderInfoAttachment
import com.netease.nim.demo.session.extension.TextWarnAttachment
import com.netease.nim.uikit.UikitScreens.answers
import com.netease.nim.uikit.UikitScreens.app
import com.netease.nim.uikit.UikitScreens.chatIdle as idle
import com.netease.nim.uikit.UikitScreens.listTexts
import com.netease.nim.uikit.UikitScreens.openP2P
import com.netease.nim.uikit.UikitScreens.next
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.contact.activity.UserProfileActivity
import com.netease.nim.uikit.business.session.activity.WatchMessagePictureActivity
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * A P2P chat as NimUIKit.startP2PSession opens it: its title shows the peer's company; JS's order and text
 * warning (mdRNEventEmitter) are sent into it; the profile's "clear history" clears it on the backend, the IM
 * stand-in and the open list; an order-answer card shows the answers that JS fetches for it; a picture shows its
 * thumbnail and a tap opens the picture viewer.
 */
@RunWith(RobolectricTestRunner::class)
class P2PChatPartsTest {

    @Before
    fun setUp() = UikitScreens.signIn().also { DemoCache.setContext(app) }

    @After
    fun tearDown() = UikitScreens.resetRx()

    /**
     * The P2P session with the peer as "me" holds it, read again on each call so it reflects
     * clears and new sends.
     */
    private fun session() = NimServer.session("peer", SessionTypeEnum.P2P)

    @Test
    fun titleShowsThePeersCompany() {
        // The peer's record has companyShortName; the chat title shows it wrapped in square
        // brackets.
        answers["sessionInfo/list"] = """{"code":0,"msg":"ok","data":[{"accid":"peer","name":"Pei Er","companyType":3,"companyId":9,"companyShortName":"Acme"}]}"""
        // Asks for the peer's user info before the chat opens and ignores the callback; idle lets
        // the sessionInfo/list reply arrive first.
        NimUIKit.getUserInfoProvider().getUserInfoAsync("peer") { _, _, _ -> }
        idle()
        val chat = openP2P()
        assertEquals("[Acme]", chat.findViewById<TextView>(R.id.tv_company_short_name).text.toString())
    }

    @Test
    fun jsOrderAndTextWarningAreSentIntoTheOpenChat() {
        openP2P()
        val js = JsSide()
        // A full order as JS sends it; only description is checked once the order reaches the
        // session.
        val order = """{"orderType":1,"type":"consult","description":"Tarot reading","price":9.9,"paymentTime":"10:00","paymentMethod":"coin","payType":"1","questionStatus":0,"isEvaluated":0,"showEvaluate":0,"liveId":"l1","liveMicrophoneId":"m1","counselorUserId":"c1","outTradeNo":"o1"}"""
        // The call must return a null code, and then the session's last message must be an
        // OrderInfoAttachment carrying the description.
        assertNull(js.call("sendOrderInfo", "orderInfo", order).code)
        assertEquals("Tarot reading", (session().last().attachment as OrderInfoAttachment).data.description)

        // sendTextWarn is called straight from MethodUtils.syncMap with "me" and "that" texts.
        // getText(false) must give the "that" text, and the warning is sent with push turned off.
        MethodUtils.syncMap["sendTextWarn"]!!.invoke(mapOf("me" to "You asked", "that" to "Pei Er asked"), null)
        val warning = session().last()
        assertEquals("Pei Er asked", (warning.attachment as TextWarnAttachment).getText(false))
        assertFalse(warning.config.enablePush)
    }

    @Test
    fun profileClearsTheHistoryOfTheOpenChat() {
        NimServer.sendAs("peer", MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, "old news"))
        val chat = openP2P()
        // The chat opens with no refresh warnings and shows the peer's earlier message.
        assertEquals(emptyList<String>(), UikitScreens.refreshWarnings(chat.window.decorView))
        assertTrue(listTexts(chat).contains("old news"))
        SessionHelper.startHomePage(app, "peer")
        val profile = next(UserProfileActivity::class.java)
        profile.findViewById<View>(R.id.message_user_profile_clear_history_message).performClick()
        // Confirms the clear in the dialog the profile shows.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_btn_positive).performClick()
        idle()
        // Gson parses the message/clear body into a map. Both values are compared as strings, so
        // the session type goes out as "1" for P2P.
        val request = Gson().fromJson(UikitScreens.body("message/clear"), Map::class.java)
        assertEquals(listOf("1", "peer"), listOf(request["toSessionType"], request["toSessionObject"]))
        // The history must be gone from the stored session and from the list of the chat that was
        // already open.
        assertTrue(session().isEmpty())
        assertFalse(listTexts(chat).contains("old news"))
    }

    @Test
    fun orderAnswerCardShowsTheAnswersJsFetches() {
        val js = JsSide()
        val card = OrderAnswerAttachment().apply {
            // The card's question carries questionId q1 and questionType 2, which JS is later
            // asked to fetch by.
            fromJson(JSONObject.parseObject("""{"title":"Answered","tip":" asked","question":{"questionId":"q1","questionType":2,"content":"Will it rain?"}}"""))
        }
        NimServer.sendAs("peer", MessageBuilder.createCustomMessage("me", SessionTypeEnum.P2P, card))
        val chat = openP2P()
        assertTrue(listTexts(chat).contains("Will it rain?"))
        // Picks the latest request whose requestParams.path is the im-detail path.
        val request = js.fetchRequests().last { (it["requestParams"] as? Map<*, *>)?.get("path") == "/tata-master/live-question/im-detail" }
        // questionType comes back as 2.0, so the parsed request holds numbers as Double.
        assertEquals(mapOf("questionId" to "q1", "questionType" to 2.0), (request["requestParams"] as Map<*, *>)["params"])
        // Each entry's content is itself a JSON string, with contentType text and the answer under
        // data.content.
        val answer = """{"success":true,"content":[{"content":"{\"contentType\":\"text\",\"data\":{\"content\":\"Sunny all week\"}}"}]}"""
        // The answer is matched to the request by its requestId; after idle the answer text must
        // appear in the list.
        assertNull(js.call("imFetchInfoRespose", "requestId", request["requestId"], "requestMethod", "reqNetwork", "content", answer).code)
        idle()
        assertTrue(listTexts(chat).contains("Sunny all week"))
    }

    @Test
    fun aPictureFromThePeerShowsItsThumbnailAndOpensTheViewer() {
        val file = File(app.cacheDir, "sky.png")
        // Writes a real 40x30 PNG so the message has a decodable image for its thumbnail.
        file.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        NimServer.sendAs("peer", MessageBuilder.createImageMessage("me", SessionTypeEnum.P2P, file, file.name))
        val chat = openP2P()
        val list = chat.findViewById<View>(R.id.messageListView)
        UikitScreens.layOut(list)
        // Exactly one ImageView with the thumbnail id must be in the laid-out list; its nearest
        // ancestor with a click listener is then tapped.
        val thumbnail = UikitScreens.views(list, ImageView::class.java).single { it.id == R.id.thumbnail }
        (generateSequence(thumbnail.parent as View) { it.parent as? View }.first { it.hasOnClickListeners() }).performClick()
        // next confirms that the tap started the picture viewer.
        next(WatchMessagePictureActivity::class.java)
    }
}
