/*
 * Collects messages on a dedicated handler thread and, one second after the last one arrives,
 * sends the non-empty customRead values from their remote extensions as one receipt batch. Only
 * the handler thread touches the pending map. The set of sent server ids is read on the caller's
 * thread and written on the handler thread, so it is kept concurrent. release ends the thread.
 */
package com.netease.nim.demo.team.receipt

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.ixtavan.tata.library.ext.exec
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.data.repo.ChatApiRepository
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.util.concurrent.CopyOnWriteArraySet

class ServiceNumReceiptHelper {
    companion object {
        private const val LOOP_PERIOD: Long = 1000
        private const val TAG = "ServiceNumReceipt"
    }

    private val mMessagesMap : MutableMap<Long, IMMessage> = LinkedHashMap()
    /**
     * Every server id that has already been through a batch is recorded here, even when it
     * contributed no id, so it is never queued again.
     */
    private val mHasSendIds : MutableSet<Long> = CopyOnWriteArraySet()

    private val mHandler : Handler

    init {
        val thread = HandlerThread("TAG")
        thread.start()
        mHandler = Handler(thread.looper)
    }

    fun sendReceipt(msg: IMMessage) {
        if (mHasSendIds.contains(msg.serverId)) return

        Blog.d(TAG, "sendReceipt: ${msg.serverId}")
        // The insert is posted ahead of the delayed batch on the same looper, so it always runs
        // first; keying by serverId collapses repeats.
        mHandler.post {
            mMessagesMap[msg.serverId] = msg
        }
        // Debounce: the batch is sent once no new message arrives within LOOP_PERIOD
        mHandler.removeCallbacks(runnable)
        mHandler.postDelayed(runnable, LOOP_PERIOD)
    }

    private val runnable = Runnable {
        batchSendReceipts()
    }

    private fun batchSendReceipts() {
        Blog.d(TAG, "batchSendReceipts() called mMessages.size= ${mMessagesMap.size}")
        // Example: three messages, one with customRead "x" and two without, give the request list
        // ["x"], and all three are marked as sent.
        val ids = mMessagesMap.map {
            mHasSendIds.add(it.key)

            val extension = it.value.remoteExtension
            Log.d("ServiceNumReceipt", "batchSendReceipts: ${it.key} ${it.value.content}, extension=${extension}")
            if (extension.isNullOrEmpty()) return@map ""
            if (extension["customRead"] is String) {
                val customRead = extension["customRead"] as String
                if (customRead.isNotEmpty()) return@map customRead
            }
            ""
        }.filterNot {
            it.isEmpty()
        }
        Blog.d(TAG, "batchSendReceipts: requestSize=${ids.size}")

        if (ids.isNotEmpty()) {
            ChatApiRepository.instance.sendReceipt(ids).exec()
        }
        // The map is cleared even when no request went out, so skipped messages are not checked
        // again.
        mMessagesMap.clear()
    }

    fun release() {
        Blog.d(TAG, "release: ")
        // quitSafely still runs messages that are already due but drops a batch still waiting out
        // its delay.
        mHandler.looper.quitSafely()
    }
}
