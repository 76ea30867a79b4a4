/*
 * Two Robolectric tests of the red packet screens, driven through UikitScreens. That helper signs
 * in, answers backend paths from its answers map, records each request and returns the next
 * started activity of a given class. The first test puts a red packet into a P2P chat, taps its
 * row, presses open in the dialog, and checks that the grab and detail requests carry the number
 * 9001. It then checks that the row now shows as opened and that a second tap reaches the detail
 * without another grab. The second test opens the detail of an opened packet, follows its records
 * link and counts the rows on both record pages.
 */
package com.netease.nim.demo.redpacket

import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.ixtavan.tata.message.R
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.redpacket.ui.RedPacketPayRecordsFragment
import com.netease.nim.demo.redpacket.ui.RedPacketReceivedRecordsFragment
import com.netease.nim.demo.redpacket.ui.RedPacketRecordsActivity
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.demo.session.extension.RedPacketAttachment
import com.netease.nim.demo.session.redpacket.RedPacketBaseInfo
import com.netease.nim.demo.session.redpacket.RedPacketDetailActivity
import com.netease.nim.demo.session.redpacket.RedPacketOpenDialogFragment
import com.netease.nim.uikit.UikitScreens
import com.netease.nim.uikit.UikitScreens.chatIdle as idle
import com.netease.nimlib.sdk.NimServer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * A red packet received in a chat shows as its row; tapping it opens the packet (grabGift) and goes on to
 * its detail with the amount and sender from the backend; an opened packet goes straight to the detail. The
 * detail's "records" link opens the records screen, which lists the received and the paid packets.
 */
@RunWith(RobolectricTestRunner::class)
class RedPacketDetailTest {

    @Before
    fun setUp() {
        UikitScreens.signIn()
        DemoCache.setContext(UikitScreens.app)
        SessionHelper.init()
    }

    @After
    fun tearDown() = UikitScreens.resetRx()

    /**
     * texts collects the text of every TextView under root; the assertions only use contains, so
     * their order does not matter.
     */
    private fun texts(root: View) = UikitScreens.views(root, TextView::class.java).map { it.text.toString() }

    @Test
    fun receivedPacketOpensFromItsRowToItsDetail() {
        // A grab answer with giftStatus 0 and money 8.88 leads to the detail, whose answer lists a
        // single draw of 8.88.
        UikitScreens.answers["giftInfo/grabGift"] = """{"code":0,"msg":"ok","data":{"giftStatus":0,"money":"8.88"}}"""
        UikitScreens.answers["giftInfo/getP2pGiftInfoDetails"] = """{"code":0,"msg":"ok","data":{
            "listDetails":[{"name":"Pei Er","money":"8.88","drawTime":1700000000000}],
            "countDetails":{"money":"8.88","grabStatus":true,"grabMoney":"8.88","grabDoneStatus":true}}}"""
        // rpId 9001 is the value later searched for as "number":9001 in the grab and detail
        // request bodies.
        val packet = RedPacketAttachment().apply { rpId = 9001L; rpTitle = "Best wishes" }
        NimServer.sendAs("peer", MessageBuilder.createCustomMessage("me", SessionTypeEnum.P2P, "[red packet]", packet))
        val chat = UikitScreens.openP2P()
        val list = chat.findViewById<RecyclerView>(R.id.messageListView)
        // Laying out the list makes the RecyclerView bind its rows, so findViewById can reach the
        // red packet holder's views.
        UikitScreens.layOut(list)
        val title = list.findViewById<TextView>(R.id.red_packet_title)
        assertEquals("Best wishes", title.text.toString())

        val row = title.parent.parent as View // the holder's content area, which takes the tap
        row.performClick()
        idle()
        // The open dialog is looked up by its TAG in the chat's fragment manager; if it is not
        // shown, the cast to DialogFragment fails.
        val dialog = chat.supportFragmentManager.findFragmentByTag(RedPacketOpenDialogFragment.TAG) as DialogFragment
        dialog.requireView().findViewById<View>(R.id.redPacketOpenButton).performClick()
        assertTrue(UikitScreens.body("giftInfo/grabGift").contains("\"number\":9001"))
        val detail = UikitScreens.next(RedPacketDetailActivity::class.java)
        assertTrue(UikitScreens.body("giftInfo/getP2pGiftInfoDetails").contains("\"number\":9001"))
        val shown = texts(detail.window.decorView)
        // The detail shows the sender's name followed by "'s red packet", and the amount with a 元
        // suffix, both built from the backend's detail answer.
        assertTrue(shown.toString(), shown.contains("Pei Er's red packet") && shown.contains("8.88元"))

        // The row now holds the packet as opened: a second tap skips the dialog.
        UikitScreens.layOut(list)
        assertEquals(chat.getString(R.string.red_packet_opened), list.findViewById<TextView>(R.id.red_packet_status).text.toString())
        (list.findViewById<TextView>(R.id.red_packet_title).parent.parent as View).performClick()
        UikitScreens.next(RedPacketDetailActivity::class.java)
        // A single grabGift request across both taps proves that the second tap skipped the dialog
        // and the grab.
        assertEquals(1, UikitScreens.requests.count { it.path!!.endsWith("grabGift") })
    }

    @Test
    fun detailLinksToTheRecordsOfReceivedAndPaidPackets() {
        // getGiftRecordExtra gives the received total of 3.50; getGiftRecord lists two records of
        // 1.00 and 2.50.
        UikitScreens.answers["giftInfo/getGiftRecordExtra"] = """{"code":0,"msg":"ok","data":{"money":"3.50","feiQiu":0,"ouHuang":1}}"""
        UikitScreens.answers["giftInfo/getGiftRecord"] = """{"code":0,"msg":"ok","data":{"count":2,"pager":{"pageNum":1,"pageSize":50},
            "details":[{"number":1,"infoNumber":1,"money":"1.00","drawTime":1700000000000,"transferNumber":0,"payName":"Pei Er"},
                       {"number":2,"infoNumber":2,"money":"2.50","drawTime":1700000000000,"transferNumber":0,"payName":"Ann","teamName":"Design"}]}}"""
        UikitScreens.answers["giftInfo/getPaySumMoneyAndCount"] = """{"code":0,"msg":"ok","data":{"money":"5.00","count":1}}"""
        UikitScreens.answers["giftInfo/getPayGiftRecord"] = """{"code":0,"msg":"ok","data":{"count":1,"pager":{"pageNum":1,"pageSize":50},
            "details":[{"number":3,"giftType":2,"giftFrom":2,"giftCount":1,"payType":2,"giftMoney":"5.00","payTime":1700000000000,
                        "giftStatus":1,"payOrderNumber":77,"payName":"Pei Er"}]}}"""
        val chat = UikitScreens.host()
        // status 2 with isReceivedMessage is the state that startOpenRpDialog takes straight to
        // the detail, since the next activity is expected to be RedPacketDetailActivity.
        val packet = RedPacketBaseInfo(number = 9001, name = "peer", title = "Best wishes", status = 2, isReceivedMessage = true,
            bodyUrl = "", imCode = "peer", overlayUrl = "", sendToWhoName = "me", targetImCode = "me")
        NIMRedPacketClient.startOpenRpDialog(chat, SessionTypeEnum.P2P, packet, null)
        val detail = UikitScreens.next(RedPacketDetailActivity::class.java)

        UikitScreens.views(detail.window.decorView, TextView::class.java)
            .first { it.text.toString() == detail.getString(R.string.meesage_redpacket_detail_record) }.performClick()
        idle()
        val records = UikitScreens.next(RedPacketRecordsActivity::class.java)
        val decor = records.window.decorView
        // Each settle round lays out and idles; the first round attaches the page's fragment and
        // the second binds its list, so one round would leave the list unbound.
        fun settle() = repeat(2) { UikitScreens.layOut(decor); idle() } // the page's fragment, then its list
        settle()
        // single requires exactly one attached fragment of the given page class, and the helper
        // returns that fragment's records list.
        fun list(page: Class<*>) = (records as FragmentActivity).supportFragmentManager.fragments.single { page.isInstance(it) }
            .requireView().findViewById<RecyclerView>(R.id.redPacketRecordsList)
        // A header row plus the two records from getGiftRecord gives 3 items.
        assertEquals(3, list(RedPacketReceivedRecordsFragment::class.java).adapter!!.itemCount) // the header and two records
        // Received amounts show with a "+ " prefix, and the header shows the 3.50 total.
        assertTrue(texts(decor).toString(), texts(decor).containsAll(listOf("3.50", "+ 1.00", "+ 2.50")))

        // Page 1 is the paid records page; switching without animation lets one settle bind it.
        records.findViewById<ViewPager2>(R.id.viewPager).setCurrentItem(1, false)
        settle()
        // A header row plus the one paid record gives 2 items.
        assertEquals(2, list(RedPacketPayRecordsFragment::class.java).adapter!!.itemCount)
        // Paid amounts show with a "- " prefix, and the header shows the 5.00 sum from
        // getPaySumMoneyAndCount.
        assertTrue(texts(decor).toString(), texts(decor).containsAll(listOf("5.00", "- 5.00")))
    }
}
