/*
 * Builds an outgoing custom IM message that carries a link card. The icon, title, description and
 * URL are packed into a ServiceNumMessageBean.PicturesMessageBean, wrapped in a LinkAttachment,
 * and passed to MessageBuilder.createCustomMessage for the given account and session type.
 */
package com.ixtavan.tata.message.utils

import com.netease.nim.demo.session.extension.LinkAttachment
import com.netease.nim.demo.session.extension.ServiceNumMessageBean
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

object LinkMessageHelper {

    fun createLinkMessage(
        account: String, sessionType: SessionTypeEnum,
        url: String, title: String, linkIcon: String, desc: String
    ): IMMessage {
        val data = ServiceNumMessageBean.PicturesMessageBean(
            "",
            linkIcon,
            title,
            desc,
            null,
            url,
            "message"
        )
        return MessageBuilder.createCustomMessage(
            account,
            sessionType,
            LinkAttachment(data)
        )
    }
}
