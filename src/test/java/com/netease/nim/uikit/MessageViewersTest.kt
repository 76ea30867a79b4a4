/*
 * Tests the screens that show stored messages: the picture viewer, the zoomed text copy and the
 * search result reached through the message helper route. fromPeer sends each message as the peer
 * and returns what "me" then holds as the last message of the P2P session. That copy has the uuid
 * and time the screens are given. Picture tests mix text and images to check that the viewer's
 * pages and start position count pictures only. Each test runs after signIn and is followed by
 * resetRx.
 */
package com.netease.nim.uikit

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.provider.IMessageHelperProvider
import com.ixtavan.tata.message.R
import com.netease.nim.uikit.UikitScreens.host
import com.netease.nim.uikit.UikitScreens.next
import com.netease.nim.uikit.business.session.activity.SearchSessionResultActivity
import com.netease.nim.uikit.business.session.activity.WatchMessagePictureActivity
import com.netease.nim.uikit.business.zoom.MessageZoomCopyActivity
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The screens that show messages of a session: the picture viewer opens on the picture it is given
 * among the session's pictures; the zoomed copy shows the message's text; the jump from a search
 * result (the message helper route) shows the found message in its context.
 */
@RunWith(RobolectricTestRunner::class)
class MessageViewersTest {

    @Before
    fun setUp() = UikitScreens.signIn()

    @After
    fun tearDown() = UikitScreens.resetRx()

    /** The peer sends it; what "me" holds of it. */
    private fun fromPeer(message: IMMessage): IMMessage =
        NimServer.sendAs("peer", message).let { NimServer.session("peer", SessionTypeEnum.P2P).last() }

    /**
     * A text message sent by the peer to "me", returned as stored so its uuid and time can be
     * passed on.
     */
    private fun text(content: String) = fromPeer(MessageBuilder.createTextMessage("me", SessionTypeEnum.P2P, content))

    @Test
    fun pictureViewerOpensOnTheGivenPicture() {
        val dir = Files.createTempDirectory("pics").toFile()
        // The "between" text sits between the two pictures. The pager still holds 2 pages and
        // opens at index 1, so a text message takes no page and the index counts pictures only.
        fromPeer(MessageBuilder.createImageMessage("me", SessionTypeEnum.P2P, File(dir, "a.jpg").apply { writeText("a") }))
        text("between")
        val second = fromPeer(MessageBuilder.createImageMessage("me", SessionTypeEnum.P2P, File(dir, "b.jpg").apply { writeText("b") }))
        WatchMessagePictureActivity.start(host(), second)
        val pager = next(WatchMessagePictureActivity::class.java).findViewById<ViewPager>(R.id.view_pager_image)
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun pictureViewerRecreatedKeepsOnePagePerPicture() {
        val dir = Files.createTempDirectory("pics").toFile()
        fromPeer(MessageBuilder.createImageMessage("me", SessionTypeEnum.P2P, File(dir, "a.jpg").apply { writeText("a") }))
        val second = fromPeer(MessageBuilder.createImageMessage("me", SessionTypeEnum.P2P, File(dir, "b.jpg").apply { writeText("b") }))
        WatchMessagePictureActivity.start(host(), second)
        // Builds the viewer from the intent that start placed on the application's
        // started-activity queue. The controller is kept so the activity can be recreated.
        val viewer = Robolectric.buildActivity(WatchMessagePictureActivity::class.java, shadowOf(UikitScreens.app).nextStartedActivity).setup()
        UikitScreens.idle()
        // recreate rebuilds the activity from its saved state. The adapter must still count 2, one
        // page per picture, with no pages added twice.
        viewer.recreate()
        UikitScreens.idle()
        val pager = viewer.get().findViewById<ViewPager>(R.id.view_pager_image)
        assertEquals(2, pager.adapter!!.count)
    }

    @Test
    fun pictureViewerSwipedOnShowsEachPicture() {
        val dir = Files.createTempDirectory("pics").toFile()
        val first = fromPeer(MessageBuilder.createImageMessage("me", SessionTypeEnum.P2P, File(dir, "0.jpg").apply { writeText("0") }))
        // Four more pictures follow the first, so there are five, and first is at index 0, where
        // the viewer opens.
        for (i in 1..4) fromPeer(MessageBuilder.createImageMessage("me", SessionTypeEnum.P2P, File(dir, "$i.jpg").apply { writeText("$i") }))
        WatchMessagePictureActivity.start(host(), first)
        val pager = next(WatchMessagePictureActivity::class.java).findViewById<ViewPager>(R.id.view_pager_image)
        UikitScreens.layOut(pager)
        // Jumps to page 1 and then page 3 without animation. The pager must then hold a view
        // tagged with the Int position 3.
        pager.setCurrentItem(1, false)
        pager.setCurrentItem(3, false)
        assertNotNull(pager.findViewWithTag<View>(3))
    }

    @Test
    fun zoomedCopyShowsTheMessageText() {
        // The zoomed copy is started with the text and false, and must not finish at once.
        MessageZoomCopyActivity.start(host(), "call me at 5 pm", false)
        val zoom = next(MessageZoomCopyActivity::class.java)
        assertFalse(zoom.isFinishing)
        assertEquals("call me at 5 pm", zoom.findViewById<TextView>(R.id.zoomCopyText).text.toString())
    }

    @Test
    fun searchResultJumpShowsTheMessageInContext() {
        // "older" and "newer" surround the found message. The result list must show all three, so
        // the jump shows the message with its neighbours rather than alone.
        text("older")
        val found = text("the one")
        text("newer")
        // The helper provider is looked up by its route path and cast to IMessageHelperProvider.
        val helper = ARouter.getInstance().build("/message/message_helper").navigation() as IMessageHelperProvider
        // The session type goes in as its Int value, along with the found message's uuid and time.
        helper.viewContextualInformation(host(), "peer", SessionTypeEnum.P2P.value, found.uuid, found.time)
        val result = next(SearchSessionResultActivity::class.java)
        val list = result.findViewById<RecyclerView>(R.id.rv_msg_history)
        UikitScreens.layOut(list)
        val shown = UikitScreens.views(list, TextView::class.java).map { it.text.toString() }
        assertTrue(shown.toString(), shown.containsAll(listOf("older", "the one", "newer")))
        // refreshWarnings must report nothing for the result screen.
        assertEquals(emptyList<String>(), UikitScreens.refreshWarnings(result.window.decorView))
    }
}
