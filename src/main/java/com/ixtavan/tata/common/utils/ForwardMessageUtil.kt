/*
 * Opens the shared conversation picker through ARouter with the messages to forward, or hands
 * content from web pages to a provider found on a route. The two forwardMsg overloads make a
 * single, non-merged forward request. The one-message overload only wraps its message in a list
 * first. The multi-select entry lets the caller choose merge mode. The two web entries look up an
 * IForwardMessageProvider and delegate the work to it.
 */
package com.ixtavan.tata.common.utils

import android.app.Activity
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.jockey.jsbridge.WebShareData
import com.ixtavan.tata.common.provider.IForwardMessageProvider
import com.netease.nimlib.sdk.msg.model.IMMessage

object ForwardMessageUtil {
    /**
     * A negative code makes ARouter start the picker with a plain start, so the caller gets no
     * onActivityResult back.
     */
    const val REQUEST_CODE_DEFAULT = -1

    const val REQUEST_CODE_FORWARD_FLUTTER = 0x1001

    @Deprecated("3.2.3版本代码优化:此值为原有代码所用code,新增的转发业务应在触发转发的页面定义requestCode,并确保其他业务的requestCode与此值不同")
    const val REQUEST_CODE_FORWARD_COMMON = 0x1003

    @JvmStatic
    @JvmOverloads
    fun forwardMsg(
        activity: Activity,
        message: IMMessage,
        requestCode: Int = REQUEST_CODE_DEFAULT,
        fromType: Int = -1
    ) {
        forwardMsg(
            activity,
            ArrayList<IMMessage>().apply { add(message) },
            requestCode,
            fromType
        )
    }

    @JvmStatic
    @JvmOverloads
    fun forwardMsg(
        activity: Activity,
        messageList: ArrayList<IMMessage>,
        requestCode: Int = REQUEST_CODE_DEFAULT,
        fromType: Int = -1
    ) {
        // Marked as a single, non-merged forward; fromType travels as request_type so the picker
        // can tell where the request came from.
        ARouter.getInstance().build("/contact/select/conversation")
            .withSerializable(
                "selectMessageList", messageList
            )
            .withBoolean("isMergeForward", false)
            .withBoolean("isSingleForward", true)
            .withInt("request_type", fromType)
            .navigation(activity, requestCode)
    }

    @JvmStatic
    fun forwardMsgInSessionMoreSelect(
        activity: Activity,
        messageList: ArrayList<IMMessage>,
        isMerge: Boolean,
        requestCode: Int
    ) {
        // Unlike forwardMsg, this marks the request as not single, takes merge mode from the
        // caller and sends no request_type.
        ARouter.getInstance().build("/contact/select/conversation")
            .withSerializable(
                "selectMessageList", messageList
            )
            .withBoolean("isMergeForward", isMerge)
            .withBoolean("isSingleForward", false)
            .navigation(activity, requestCode)
    }

    fun convertToLinkMsgAndForward(
        context: Activity,
        text: String,
        title: String?,
        getUrl: String
    ) {
        // This route resolves to a provider object rather than a screen, so navigation returns it
        // and the cast yields the forwarding implementation.
        val instance = ARouter.getInstance().build("/message/forward_message/fromweb").navigation(context) as IForwardMessageProvider
        instance.convertToLinkMsgAndForward(context, text, title, getUrl)
    }

    fun forwardCustomMsgFromJsBridge(context: Activity, webShareData: WebShareData) {
        val instance = ARouter.getInstance().build("/message/forward_message/fromweb").navigation(context) as IForwardMessageProvider
        instance.forwardCustomMsgFromJsBridge(context, webShareData)
    }
}
