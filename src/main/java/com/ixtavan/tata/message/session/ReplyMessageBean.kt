package com.ixtavan.tata.message.session

//回复消息对象,有则表示该消息为回复消息
class ReplyMessageBean(//被回复消息uuid
    val replyMsgUuid: String,
    //被回复消息id
    val replyMsgServerId: String
)
