/*
 * Reports how custom messages were forwarded to a number of sessions. It packs each custom
 * message's attachment with its type into a statistics request. It also collects the moment
 * numbers of moment messages. Only after the server call succeeds does it post one update event
 * per moment.
 */
package com.netease.nim.demo.session.extension

import com.ixtavan.tata.common.data.vo.RetweetedMsg
import com.ixtavan.tata.common.data.vo.RetweetedStatisticsRequest
import com.ixtavan.tata.common.flutter.moments.MomentsItemUpdateEvent
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.data.repo.ChatApiRepository
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nimlib.sdk.msg.model.IMMessage

import org.greenrobot.eventbus.EventBus

object RetweetedStatisticsHelper {

    const val TAG = "RetweetedStatisticsHelper"

    @JvmStatic
    fun retweetedStatistics(sessionCount: Int, msgList: List<IMMessage>) {
        if (msgList.isEmpty()) return
        val momentsMessages = arrayListOf<Long>()
        // Non-custom messages are dropped, so a list with none of them sends no request.
        val retweetedMsgList = msgList.filter { message -> MessageHelper.isCustomMessage(message) }.map { message ->
            val customAttachment = message.attachment as CustomAttachment
            if (MessageHelper.isMomentsMessage(message)) {
                momentsMessages.add((customAttachment as MomentsAttachment).momentsAttachment.momentNumber)
            }
            // The attachment is serialised now, so the request carries the JSON as it is at this
            // moment.
            RetweetedMsg(customAttachment.type, customAttachment.packData())
        }
        if (retweetedMsgList.isNotEmpty()) {
            val request = RetweetedStatisticsRequest(sessionCount, retweetedMsgList)
            ChatApiRepository.instance.retweetedStatistics(request).ioToMain()
                .subscribe({
                    // One event per forwarded moment message, including repeats of the same moment
                    // number.
                    momentsMessages.forEach {
                        EventBus.getDefault().post(MomentsItemUpdateEvent(it))
                    }
                }, {
                    it.printStackTrace()
                    Blog.d(TAG, it.message.toString())
                })
        }
    }
}
