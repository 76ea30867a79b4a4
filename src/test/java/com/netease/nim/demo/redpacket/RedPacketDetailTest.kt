package com.netease.nim.demo.redpacket

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixtavan.tata.message.R
import com.netease.nim.demo.redpacket.ui.RedPacketRecordsActivity
import com.netease.nim.demo.session.redpacket.RedPacketBaseInfo
import com.netease.nim.demo.session.redpacket.RedPacketDetailActivity
import com.netease.nim.uikit.UikitScreens
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Job 45: a received P2P red packet's detail opens through NIMRedPacketClient, asks the backend for
 * that packet's P2P detail, and its "records" link opens the red packet records screen.
 */
@RunWith(RobolectricTestRunner::class)
class RedPacketDetailTest {
    @After
    fun tearDown() {
        UikitScreens.resetRx()
    }

    private fun find(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun detailLoadsThePacketAndLinksToRecords() {
        UikitScreens.answers["giftInfo/getP2pGiftInfoDetails"] = """{"code":"0","msg":"ok","data":{"listDetails":[],"countDetails":{}}}"""
        UikitScreens.backend()

        val chat = Robolectric.buildActivity(Activity::class.java).setup().get()
        NIMRedPacketClient.init(chat)
        val packet = RedPacketBaseInfo(number = 9001, name = "peer", title = "恭喜发财", isReceivedMessage = true,
            bodyUrl = "", imCode = "peer", overlayUrl = "", sendToWhoName = "me", targetImCode = "me")
        NIMRedPacketClient.startRpDetailActivity(chat, packet, SessionTypeEnum.P2P)
        val started = shadowOf(chat).nextStartedActivity
        assertEquals(RedPacketDetailActivity::class.java.name, started.component!!.className)
        val detail = Robolectric.buildActivity(RedPacketDetailActivity::class.java, started).setup().get()

        assertTrue(UikitScreens.body("/ei-money-gift/giftInfo/getP2pGiftInfoDetails").contains("\"number\":9001"))
        assertFalse(detail.isFinishing)

        find(detail.window.decorView, detail.getString(R.string.meesage_redpacket_detail_record))!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(RedPacketRecordsActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)
    }
}
