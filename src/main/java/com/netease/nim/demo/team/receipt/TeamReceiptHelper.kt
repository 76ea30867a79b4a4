/*
 * Batches work on team message receipts over a socket, driven by a timer that fires every five
 * seconds when the network is up. saveReceipt filters messages by sender role, join time and
 * timestamps, then queues them. Each tick first flushes that queue in chunks of 30 through
 * saveReceiptList, which records each socket sequence number in TeamReceiptRequestCache. It then
 * requests receipts for the visible adapter rows that need them. Ack counts and a done flag are
 * kept in each message's local extension, written by the static helpers and read by
 * getTeamMsgAckData and saveReceipt. startLoop must be called to begin, and release stops the
 * timer and flushes the queue.
 */
package com.netease.nim.demo.team.receipt

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.tata.common.socket.LargeTeamMessageReceipt
import com.ixtavan.tata.common.socket.SocketApi
import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.CrashReport
import com.ixtavan.tata.library.utils.NetworkUtil
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.business.session.module.list.MsgAdapter
import com.netease.nim.uikit.business.team.helper.TeamHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import team_message_receipt.TeamMessageReceiptResponseDto

class TeamReceiptHelper(
    private val msgAdapter : MsgAdapter,
    private val beCustomReceiptTeamTime : Long,
    private val beManagerTime : Long,
) {
    companion object {

        const val REQUEST_SIZE = 30

        private const val LOOP_PERIOD : Long = 5000
        private const val TAG = "TeamReceiptHelper"

        /**
         * Local-extension flag that updateMessageStatus sets; saveReceipt skips any message
         * carrying it.
         */
        private const val KEY_STATUS = "receipt_status"

        private const val KEY_ACK_COUNT = "MsgAckCount"
        private const val KEY_TEAM_COUNT = "TeamCount"

        @JvmStatic
        fun getTeamMsgAckData(message: IMMessage) : AckData {
            val extension = message.localExtension

            // A missing extension or a value that is not an Int reads as 0, so a message with no
            // stored counts yields AckData(0, 0).
            val ack = (extension?.get(KEY_ACK_COUNT) as? Int) ?: 0
            val total = (extension?.get(KEY_TEAM_COUNT) as? Int) ?: 0

            return AckData(ack, total)
        }

        @JvmStatic
        fun updateMessageStatus(message: IMMessage) {
            Blog.d(TAG, "updateMessageStatus: ${message.serverId}")
            val extension = message.localExtension ?: hashMapOf()
            extension[KEY_STATUS] = true
            message.setLocalExtension(extension)
            // Runs the store update on the calling thread, unlike saveTeamMsgAckCount, which moves
            // it to the disk executor.
            NIMClient.getService(MsgService::class.java).updateIMMessage(message)
        }

        @JvmStatic
        fun saveTeamMsgAckCount(
            message: IMMessage,
            receipt : TeamMessageReceiptResponseDto
        ) {
            Blog.d(TAG, "saveTeamMsgAckCount: ack=${receipt.ack}, total=${receipt.total}")

            val extension = message.localExtension ?: hashMapOf()
            extension[KEY_ACK_COUNT] = receipt.ack
            extension[KEY_TEAM_COUNT] = receipt.total
            message.setLocalExtension(extension)

            AppExecutors.getInstance().diskIO().execute {
                NIMClient.getService(MsgService::class.java).updateIMMessage(message)
            }
        }

        @JvmStatic
        fun saveReceiptList(messageList: List<IMMessage>) {
            // Each receipt is stamped with the current time, taken when the list is built.
            val receiptList = messageList.map {
                LargeTeamMessageReceipt(
                    it.sessionId, it.serverId.toString(),
                    it.fromAccount, System.currentTimeMillis()
                )
            }
            Blog.d(TAG, "saveReceiptList: $receiptList")
            val seq = SocketApi.instance.saveReceiptList(receiptList)
            // The socket sequence number is the cache key, linking a later reply to the messages
            // it covers.
            TeamReceiptRequestCache.instance.addToCache(seq, messageList)
        }
    }

    private var receiptDisposable : Disposable? = null

    /**
     * An insertion-ordered set guarded by its own lock, because saveReceipt and the timer thread
     * both use it.
     */
    private val saveReceiptRequestList : MutableSet<IMMessage> = linkedSetOf()

    fun saveReceipt(message: IMMessage) {
        if (!TeamHelper.isTeamOwnerOrManager(message.sessionId, message.fromAccount)) return
        // A message older than the custom-receipt start time, the sender's manager time or the
        // sender's join time is dropped.
        if (message.time < beCustomReceiptTeamTime ||
            message.time < TeamHelper.beManagerTime(message.sessionId, message.fromAccount) ||
            message.time < TeamHelper.getJoinTeamTime(message.sessionId, message.fromAccount))
            return
        val localExtension = message.localExtension
        if (localExtension?.get(KEY_STATUS) == true) {
            Blog.d(TAG, "saveReceipt: ${message.serverId} receipt_status == true return ")
            return
        }
        Blog.d(TAG, "saveReceipt: ${message.serverId}")
        synchronized(saveReceiptRequestList) {
            saveReceiptRequestList.add(message)
        }
    }

    private fun sendSaveReceiptRequest() {
        synchronized(saveReceiptRequestList) {
            Blog.d(TAG, "sendSaveReceiptRequest: ${saveReceiptRequestList.size}")
            // distinctBy also merges entries that differ as objects but share a serverId; for
            // example, 65 unique ids make chunks of 30, 30 and 5, which is three socket calls.
            saveReceiptRequestList.distinctBy {
                it.serverId
            }.chunked(REQUEST_SIZE).forEach {
                saveReceiptList(it)
            }
            // Clearing happens inside the same lock, so a message added during the flush cannot be
            // lost between the send and the clear.
            saveReceiptRequestList.clear()
        }
    }

    fun needToGetReceipt(message: IMMessage) : Boolean {
        return MessageHelper.needToGetCustomReceipt(message, beCustomReceiptTeamTime, beManagerTime)
    }

    private fun sendGetReceiptRequest() {
        try {
            val manager = msgAdapter.recyclerView?.layoutManager as? LinearLayoutManager
            // Positions are shifted by the header count to index into the data list; with one
            // header and rows 3 to 10 visible, data items 2 to 10 are used.
            val start = (manager?.findFirstVisibleItemPosition() ?: -1) - msgAdapter.headerLayoutCount
            // With no layout manager, end becomes near Int.MAX_VALUE and start negative, so the
            // range check below fails and nothing is sent.
            val end = (manager?.findLastVisibleItemPosition() ?: Int.MAX_VALUE) - msgAdapter.headerLayoutCount

            Blog.d(TAG, "sendGetReceiptRequest: start=$start,end=$end")
            // Works on a snapshot, so later changes to the adapter's list do not affect the filter
            // and sublist.
            val data = ArrayList(msgAdapter.data)
            if (start >= 0 && end < data.size) {
                // subList's end is exclusive, so end + 1 keeps the last visible row.
                val list = data.subList(start, end + 1)
                    .filter {
                        needToGetReceipt(it)
                    }
                list.chunked(REQUEST_SIZE).forEach {
                    getReceiptList(it)
                }
            }
        } catch (e : Exception) {
            e.printStackTrace()
            // Any failure here is reported and swallowed, so one bad tick does not stop later
            // ones.
            CrashReport.postCatchedException(e)
        }
    }

    private fun getReceiptList(messageList: List<IMMessage>) {
        Blog.d(TAG, "readReceiptList:size= ${messageList.size}")
        if (messageList.isEmpty()) return
        // The first message's session is used for the whole chunk, so every chunk must come from
        // one session; this holds because all rows come from one adapter.
        SocketApi.instance.getReceipts(
            messageList[0].sessionId,
            messageList.map {
                it.serverId.toString()
            }
        )
    }

    fun startLoop() {
        // Disposing any earlier subscription first keeps a second call from running two loops at
        // once.
        receiptDisposable?.dispose()
        // The first tick comes after 500 ms, then one every LOOP_PERIOD; ticks while offline are
        // skipped, not queued.
        receiptDisposable = Observable.interval(500, LOOP_PERIOD, TimeUnit.MILLISECONDS)
            .filter { NetworkUtil.isNetAvailable(AppConfig.application) }
            .subscribe(
                {
                    Blog.d(TAG, "---------Team Receipt Loop------ ")
                    // The save flush runs on the interval's scheduler thread, which is why the
                    // queue is locked.
                    sendSaveReceiptRequest()
                    // Adapter data and layout positions are read on the main thread.
                    msgAdapter.recyclerView?.post { sendGetReceiptRequest() }
                },
                { it.printStackTrace() }
            )
    }

    fun release() {
        Blog.d(TAG, "release: ")
        // The timer is stopped before the final flush, so no tick can run alongside it; queued
        // saves are still sent.
        receiptDisposable?.dispose()
        sendSaveReceiptRequest()
    }
}
