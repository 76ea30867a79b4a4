/*
 * Packs meeting-share fields into a custom P2P IM attachment. The resulting message goes to
 * ForwardMessageUtil, which takes it from there.
 */
package com.ixtavan.tata.message.provider

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.content.Context

import com.ixtavan.tata.common.provider.IRtcShareMsgProvider
import com.ixtavan.tata.common.utils.ForwardMessageUtil
import com.netease.nim.demo.session.extension.RtcCallShareMeetingAttachment
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

@Route(path = "/message/rtcShareMsg")
class RtcShareMsgProvider : IRtcShareMsgProvider {
    override fun shareMeetingMessage(context: Context, roomId: Int, subtitle: String, shareImCode: String, name: String) {
        val attac = RtcCallShareMeetingAttachment()

        attac.roomId = roomId
        attac.subTitle = subtitle
        attac.shareImCode = shareImCode
        attac.name = name
        // The session id is empty, so the message is built without a target and only passed to
        // forwardMsg.
        val msg: IMMessage = MessageBuilder.createCustomMessage("", SessionTypeEnum.P2P, attac)

        // Throws ClassCastException if the given context is not an Activity.
        ForwardMessageUtil.forwardMsg(context as Activity, msg, -1, 6)
    }

    override fun init(context: Context?) {
        // do Nothing
    }
}
