/*
 * Turns an action URL from an AI message into a behaviour. It can send a reply through the message
 * sender, request a manual-service transfer from the repo and open the link, or post a dance event
 * on the default EventBus. Anything else goes to DeepLinkHelper. Prefixes are matched with
 * startsWith, and Uri.parse reads the query parameters.
 */
package com.ixtavan.tata.message.vision.viewholder

import android.content.Context
import android.net.Uri

import com.ixtavan.tata.library.ext.exec
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.showToast
import com.ixtavan.tata.message.vision.IMessageSender
import com.ixtavan.tata.message.vision.model.DanceEvent
import com.ixtavan.tata.message.vision.model.VisionRepo
import com.ixtavan.tata.message.vision.util.DeepLinkHelper

import org.greenrobot.eventbus.EventBus

private const val TAG = "VISION_TAG"

class AiMessageViewHolderHelper(private val messageSender: IMessageSender, private val repo: VisionRepo) {
    /**
     * 艾答行为
     * 1、sendMessage 发送消息
     * 2、link 转人工服务
     * 3、easter_egg 彩蛋
     */
    fun doAction(url: String, context: Context) {
        val ACTION_MSG_SEND = "lingxi-ai://action.lingxi.msg.send"
        val ACTION_LINK_SEND = "lingxi-ai://action.lingxi.link.open_alpha"
        val ACTION_EASTER_EGG = "lingxi-ai://action.lingxi.easter_egg.show"


        if (url.startsWith(ACTION_MSG_SEND)) {
            val uri = Uri.parse(url)
            val payload = uri.getQueryParameter("payload")
            val text = uri.getQueryParameter("text")
            Blog.d(TAG, "doAction:payload=$payload,text=$text ")
            if (text != null && text.isNotEmpty()) {
                messageSender.sendMessage(text, 2, payload)
            } else {
                showToast("参数有误，发送消息为空")
            }
        } else if (url.startsWith(ACTION_LINK_SEND)) {
            val uri = Uri.parse(url)
            val link = uri.getQueryParameter("link")
            val text = uri.getQueryParameter("text") ?: ""
            Blog.d(TAG, "doAction:text=$text,link=$link ")
            if (link != null && link.isNotEmpty()) {
                // The transfer request is started before the browser opens. A missing or empty
                // link skips both and shows a toast, and a missing text becomes an empty string.
                repo.transferManualWork(link, text).exec()
                // 请求转人工接口,跳转第三方页面
                DeepLinkHelper.openBrowser(link, context)
            } else {
                showToast("参数有误，转人工失败")
            }
        } else if (url.startsWith(ACTION_EASTER_EGG)) {
            val uri = Uri.parse(url)
            val action = uri.getQueryParameter("action")
            Blog.d(TAG, "doAction:action=$action")
            // Any other action value, or a missing or empty url, does nothing and shows no toast.
            if(action == "dance") {
                val gifUrl = uri.getQueryParameter("url")
                Blog.d(TAG, "doAction:gifUrl=$gifUrl")
                if (gifUrl != null && gifUrl.isNotEmpty()) {
                    EventBus.getDefault().post(DanceEvent(gifUrl))
                }
            }
        } else {
            // URLs that match none of the three prefixes end up here.
            DeepLinkHelper.doAction(url, context)
        }
    }
}
