/*
 * Four Robolectric tests of P2PRedPacketActivity. Each one opens the screen through
 * NIMRedPacketClient from a host activity, with backend answers placed in UikitScreens.answers
 * before it opens. The first feeds the screen an unpaid pay result and moves a TestScheduler
 * forward to drive the status retry. The second goes through the pay dialog with a balance below
 * the amount. The third checks that a disabled send button ignores a real tap. The last picks a
 * cover in RedPacketCoverActivity, passes the result back, and checks that the send screen shows
 * it.
 */
package com.netease.nim.demo.redpacket

import android.app.Activity
import android.content.Intent
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.widget.ViewPager2
import com.baijiahulian.pay.sdk.api.PayApi
import com.ixtavan.tata.message.R
import com.netease.nim.demo.redpacket.manager.RedPacketCoverManager
import com.netease.nim.demo.redpacket.ui.P2PRedPacketActivity
import com.netease.nim.demo.redpacket.ui.RedPacketCoverActivity
import com.netease.nim.uikit.UikitScreens
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/**
 * The chat's red packet action opens the send screen. Its pay dialog pays the packet's order with the
 * chosen way; the pay page comes back with the pay stand-in's unpaid answer, the backend still holds the packet
 * unpaid, and after its one retry the screen asks about the unpaid order instead of sending a message. Its
 * cover picker sets the cover the user chose and returns it.
 * WeChat's SDK classes carry no stack map frames, which the JVM refuses: instrumented, Robolectric writes them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.tencent.mm.opensdk"])
class RedPacketSendTest {
    /**
     * TestScheduler runs nothing until advanceTimeBy is called, so the test decides when delayed
     * work, such as the status retry, takes place.
     */
    private val clock = TestScheduler()

    @Before
    fun setUp() = UikitScreens.backend()

    @After
    fun tearDown() = UikitScreens.resetRx()

    /**
     * openSendScreen checks that the started intent targets P2PRedPacketActivity, then builds the
     * screen from that same intent so the extras from startSendRpActivity ("peer", 7) reach it.
     */
    private fun openSendScreen(): P2PRedPacketActivity {
        val chat = UikitScreens.host()
        // init is given the chat before startSendRpActivity is called on it.
        NIMRedPacketClient.init(chat)
        NIMRedPacketClient.startSendRpActivity(chat, SessionTypeEnum.P2P, "peer", 7)
        val started = shadowOf(chat).nextStartedActivityForResult
        assertEquals(P2PRedPacketActivity::class.java.name, started.intent.component!!.className)
        return Robolectric.buildActivity(P2PRedPacketActivity::class.java, started.intent).setup().get()
    }

    /**
     * paths lists the path of every recorded request, in the order the requests were made.
     */
    private fun paths() = UikitScreens.requests.map { it.path!! }

    @Test
    fun unpaidPacketEndsInTheUnpaidOrderQuestion() {
        // Every status query gets giftStatus 0, so the packet stays unpaid on the first check and
        // on the retry.
        UikitScreens.answers["getGiftInfoAndStatus"] = """{"code":0,"msg":"ok","data":{"giftStatus":0,"number":77}}"""
        // The handler is installed before the screen opens, so computation-scheduler work the
        // screen creates runs on the test clock.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val screen = openSendScreen()

        val payAnswer = Intent().putExtra("code", PayApi.CODE_UNPAID)
        // The screen gets the pay page's answer as an activity result carrying PayApi.CODE_UNPAID
        // in its "code" extra.
        shadowOf(screen).callOnActivityResult(10010, Activity.RESULT_FIRST_USER, payAnswer)
        // Moving the clock 3 seconds runs delayed work due within that time; two status queries
        // follow, the first check and its single retry.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)

        assertEquals(2, paths().count { it.endsWith("getGiftInfoAndStatus") })
        val question = ShadowDialog.getLatestDialog()
        assertEquals(screen.getString(R.string.red_packet_check_unpaid_order_title),
            question.findViewById<TextView>(R.id.tipsDialogTitle).text.toString())
        assertFalse(screen.isFinishing)
    }

    @Test
    fun payDialogPaysTheOrderByWeChatWhenTheBalanceIsShort() {
        // A balance of 1.00 is below the 5.03 to pay, so the dialog is expected to disable the
        // balance option and select WeChat.
        UikitScreens.answers["balance/get"] = """{"code":0,"msg":"ok","data":{"balance":"1.00","bindStatus":true}}"""
        UikitScreens.answers["giftInfo/calculation"] = """{"code":0,"msg":"ok","data":{"payMoney":"5.03"}}"""
        UikitScreens.answers["giftInfo/create"] = """{"code":0,"msg":"ok","data":{"payOrderNumber":77,"number":9002,
            "payMoney":"5.03","userKey":"k","userToken":"t"}}"""
        val screen = openSendScreen()
        // An amount of 5 appears as giftMoney "5.00" in the order body, next to the payMoney
        // "5.03" from the calculation answer.
        screen.findViewById<EditText>(R.id.redpacket_total_money).setText("5")
        screen.findViewById<View>(R.id.redpacket_send_button).performClick()
        UikitScreens.idle()

        val dialog = (screen as FragmentActivity).supportFragmentManager
            .findFragmentByTag("RedPacketPayDialogFragment") as DialogFragment
        val pay = dialog.requireView()
        assertFalse(pay.findViewById<View>(R.id.redPacketPayBalance).isEnabled)
        assertTrue(pay.findViewById<View>(R.id.redPacketPayWx).isSelected)
        assertEquals("5.03", pay.findViewById<TextView>(R.id.redPacketPayMoney).text.toString())
        pay.findViewById<View>(R.id.redPacketPayButton).performClick()
        UikitScreens.idle()

        val order = UikitScreens.body("giftInfo/create")
        // With WeChat selected, the order body carries payType 2 along with both amounts.
        assertTrue(order, order.contains("\"payType\":2") && order.contains("\"payMoney\":\"5.03\"") && order.contains("\"giftMoney\":\"5.00\""))
        // Pressing pay removes the dialog fragment.
        assertFalse(dialog.isAdded)
        // WeChat is not on this device: the order stays unpaid, no packet is sent and the screen stays open.
        val prompt = UikitScreens.views(ShadowDialog.getLatestDialog().window!!.decorView, TextView::class.java).map { it.text.toString() }
        assertTrue(prompt.toString(), prompt.contains(screen.getString(R.string.common_install_we_chat_tips)))
        // No status query is ever made, because payment never started.
        assertFalse(paths().any { it.endsWith("getGiftInfoAndStatus") })
        assertFalse(screen.isFinishing)
    }

    @Test
    fun emptyAmountLeavesSendDisabled() {
        UikitScreens.answers["balance/get"] = """{"code":0,"msg":"ok","data":{"balance":"1.00","bindStatus":true}}"""
        UikitScreens.answers["giftInfo/calculation"] = """{"code":0,"msg":"ok","data":{"payMoney":"5.03"}}"""
        val screen = openSendScreen()
        val send = screen.findViewById<View>(R.id.redpacket_send_button)
        // With no amount entered yet, the send button starts out disabled.
        assertFalse(send.isEnabled)
        // A finger's tap (performClick would call the listener whatever the button's state).
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        UikitScreens.idle()
        // No pay dialog fragment exists under its tag, so the tap did not start payment.
        assertNull((screen as FragmentActivity).supportFragmentManager.findFragmentByTag("RedPacketPayDialogFragment"))
    }

    @Test
    fun chosenCoverIsSetAndReturned() {
        // The cover list holds one cover, "Gold", with number 5.
        UikitScreens.answers["giftCover/get"] = """{"code":0,"msg":"ok","data":{"count":1,"details":[{"number":5,"coverName":"Gold"}]}}"""
        val screen = openSendScreen()
        screen.findViewById<View>(R.id.redpacket_cover).performClick()
        val started = shadowOf(screen).nextStartedActivityForResult
        val cover = Robolectric.buildActivity(RedPacketCoverActivity::class.java, started.intent).setup().get()
        // The cover request carries the giftType of RedPacketTypeEnum.NORMAL.
        assertTrue(UikitScreens.body("giftCover/get").contains("\"giftType\":${RedPacketTypeEnum.NORMAL.ID}"))

        // "Gold" is expected on page 1, not page 0, so the pager holds another entry before the
        // backend's single cover.
        cover.findViewById<ViewPager2>(R.id.redPacketCoverPager).setCurrentItem(1, false)
        UikitScreens.idle()
        assertEquals("Gold", cover.findViewById<TextView>(R.id.redPacketCoverName).text.toString())
        cover.findViewById<View>(R.id.redPacketCoverConfirm).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(cover).resultCode)
        // RedPacketCoverManager keeps the current cover for each type ID, and confirming sets
        // "Gold" for NORMAL.
        assertEquals("Gold", RedPacketCoverManager.instance.getCurrentCover(RedPacketTypeEnum.NORMAL.ID)!!.coverName)

        // The result comes back with null data, so the name the screen shows must come from the
        // cover manager, not from the intent.
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null)
        assertEquals("Gold", screen.findViewById<TextView>(R.id.coverNameText).text.toString())
    }
}
