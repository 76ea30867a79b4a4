package com.netease.nim.demo.redpacket

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.baijiahulian.pay.sdk.api.PayApi
import com.ixtavan.tata.message.R
import com.netease.nim.demo.redpacket.ui.P2PRedPacketActivity
import com.netease.nim.uikit.UikitScreens
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/**
 * Job 45: the chat's red packet action opens the send screen; the pay page comes back with the pay
 * stand-in's unpaid answer, the backend still holds the packet unpaid, and after its one retry the
 * screen asks about the unpaid order instead of sending a message.
 */
@RunWith(RobolectricTestRunner::class)
class RedPacketSendTest {
    private val clock = TestScheduler()

    @After
    fun tearDown() {
        UikitScreens.resetRx()
    }

    @Test
    fun unpaidPacketEndsInTheUnpaidOrderQuestion() {
        UikitScreens.answers["getGiftInfoAndStatus"] = """{"code":"0","msg":"ok","data":{"giftStatus":0,"number":77}}"""
        UikitScreens.backend()
        RxJavaPlugins.setComputationSchedulerHandler { clock }

        val chat = Robolectric.buildActivity(Activity::class.java).setup().get()
        NIMRedPacketClient.init(chat)
        NIMRedPacketClient.startSendRpActivity(chat, SessionTypeEnum.P2P, "peer", 7)
        val started = shadowOf(chat).nextStartedActivityForResult
        assertEquals(P2PRedPacketActivity::class.java.name, started.intent.component!!.className)
        val screen = Robolectric.buildActivity(P2PRedPacketActivity::class.java, started.intent).setup().get()

        val payAnswer = Intent().putExtra("code", PayApi.CODE_UNPAID)
        shadowOf(screen).callOnActivityResult(10010, Activity.RESULT_FIRST_USER, payAnswer)
        clock.advanceTimeBy(3, TimeUnit.SECONDS)

        val checks = UikitScreens.requests.map { it.path!! }.filter { it.endsWith("getGiftInfoAndStatus") }
        assertEquals(2, checks.size)
        val question = ShadowDialog.getLatestDialog()
        assertEquals(screen.getString(R.string.red_packet_check_unpaid_order_title),
            question.findViewById<TextView>(R.id.tipsDialogTitle).text.toString())
        assertFalse(screen.isFinishing)
    }
}
