/*
 * Four Robolectric tests of UIKit screens, each run after UikitScreens.signIn. Two open team
 * t100's chat through SessionHelper, tap the composer action labelled input_panel_ack_msg, and run
 * SendAckMsgActivity. They hand its result back to the chat, then check what NimServer holds for
 * the team session. One shows a MsgForwardDialog for a text message and one recipient, then reads
 * the board text passed to the positive listener. The last has the image picker take a photo and
 * recreates the picker before the camera answers.
 */
package com.netease.nim.uikit

import android.app.Activity
import android.provider.MediaStore
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ixtavan.tata.common.data.RecentPersonBean
import com.ixtavan.tata.common.data.RecentType
import com.ixtavan.tata.message.R
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.demo.session.activity.SendAckMsgActivity
import com.netease.nim.uikit.UikitScreens.app
import com.netease.nim.uikit.UikitScreens.host
import com.netease.nim.uikit.UikitScreens.idle
import com.netease.nim.uikit.UikitScreens.next
import com.netease.nim.uikit.UikitScreens.views
import com.netease.nim.uikit.business.session.activity.TeamMessageActivity
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher
import com.netease.nim.uikit.common.media.imagepicker.ui.ImageGridActivity
import com.netease.nim.uikit.common.media.model.GLImage
import com.netease.nim.uikit.common.util.storage.StorageType
import com.netease.nim.uikit.common.util.storage.StorageUtil
import com.netease.nim.uikit.common.ui.dialog.MsgForwardDialog
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.team.TeamService
import com.netease.nimlib.sdk.team.constant.TeamMemberType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The composer's read-receipt action of a team session (SessionHelper's customization) sends what is
 * written on its compose screen as a receipt-requesting team message; the forward confirmation
 * previews the message for its recipient and hands back what was typed on its message board.
 */
@RunWith(RobolectricTestRunner::class)
class ComposerAndForwardTest {

    @Before
    fun setUp() = UikitScreens.signIn()

    @After
    fun tearDown() = UikitScreens.resetRx()

    /** Opens team t100's chat, taps its ack action, lets [use] act on the composer and hands its result back. */
    private fun answerAckComposer(use: (SendAckMsgActivity) -> Unit) {
        SessionHelper.startTeamSession(app, "t100")
        val session = next(TeamMessageActivity::class.java)
        val label = session.getString(R.string.input_panel_ack_msg)
        // The ack action is found by its label text among the chat's TextViews.
        views(session.window.decorView, TextView::class.java).first { it.text.toString() == label }.performClick()
        val compose = shadowOf(session).nextStartedActivityForResult
        val ack = Robolectric.buildActivity(SendAckMsgActivity::class.java, compose.intent).setup().get()
        use(ack)
        // receiveResult matches the result to the request by the recorded intent.
        shadowOf(session).receiveResult(compose.intent, shadowOf(ack).resultCode, shadowOf(ack).resultIntent)
    }

    @Test
    fun ackActionSendsAReceiptRequestingMessage() {
        // The team is created with "me" as owner and "peer" as a normal member before its chat
        // opens.
        TeamService.createTeam("t100", "Design", "me")
        TeamService.addMember("t100", "peer", TeamMemberType.Normal)
        answerAckComposer {
            views(it.window.decorView, EditText::class.java).first().setText("read by noon")
            // The first Button on the composer is taken to be send.
            views(it.window.decorView, Button::class.java).first().performClick()
        }
        idle()
        val sent = NimServer.session("t100", SessionTypeEnum.Team).single { it.content == "read by noon" }
        // The sent team message must request receipts.
        assertTrue(sent.needMsgAck())
    }

    @Test
    fun ackComposerLeftWithoutSendingSendsNothing() {
        TeamService.createTeam("t100", "Design", "me")
        // A back press leaves the composer without sending, and its result is still handed back.
        answerAckComposer { it.onBackPressed() }
        idle()
        // An empty session shows the chat sent nothing on that result.
        assertTrue(NimServer.session("t100", SessionTypeEnum.Team).isEmpty())
    }

    @Test
    fun forwardConfirmationPreviewsAndPassesTheBoardText() {
        val message = MessageBuilder.createTextMessage("peer", SessionTypeEnum.P2P, "see you at 5")
        // The recipient's name carries HTML bold tags, and the preview is expected to hold the
        // name without them.
        val to = RecentPersonBean("peer", "<b>Pei Er</b>", null, RecentType.P2P, null, null)
        var passed: String? = null
        // setOnClickButtonListener returns the dialog, so it can be chained on the constructor.
        val dialog = MsgForwardDialog(host(), listOf(message), listOf(to)).setOnClickButtonListener(object : MsgForwardDialog.OnClickButtonListener {
            override fun onPositiveClick(message: String) { passed = message }
            override fun onNegativeClick() {}
        })
        dialog.show()
        idle()
        val texts = views(dialog.window!!.decorView, TextView::class.java).map { it.text.toString() }
        // Comparing a pair of booleans reports which of the two texts is missing when the
        // assertion fails.
        assertEquals(listOf(true, true), listOf(texts.contains("Pei Er"), texts.contains("see you at 5")))
        dialog.findViewById<EditText>(R.id.message_board).setText("for you")
        // The positive button passes the board text to the listener and closes the dialog.
        dialog.findViewById<Button>(R.id.positive).performClick()
        assertEquals("for you", passed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun photoTakenWhileThePickerWasRecreatedIsReturned() {
        val from = host()
        ImagePickerLauncher.takePhoto(from, 1)
        val picker = Robolectric.buildActivity(ImageGridActivity::class.java, shadowOf(from).nextStartedActivity).setup()
        // The picker starts the camera as soon as it is set up.
        val camera = shadowOf(picker.get()).nextStartedActivity
        picker.recreate()
        // After recreate, no new activity start is recorded, so the recreated picker does not
        // launch the camera a second time.
        assertNull(shadowOf(picker.get()).nextStartedActivity)
        val output = camera.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Three bytes are written to the temp path named by the output URI's last segment, which
        // is where the picker reads the photo from.
        File(StorageUtil.getWritePath(output.lastPathSegment, StorageType.TYPE_TEMP)).writeBytes(byteArrayOf(1, 2, 3))
        shadowOf(picker.get()).receiveResult(camera, Activity.RESULT_OK, null)
        val result = shadowOf(picker.get()).resultIntent.getSerializableExtra("extra_result_items") as ArrayList<*>
        // A size of 3 equals the bytes written, so the returned item is the photo taken before the
        // recreate.
        assertEquals(3L, (result.single() as GLImage).size)
    }
}
