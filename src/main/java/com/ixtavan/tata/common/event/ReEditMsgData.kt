/*
 * Data class pairing a ReEditMsgType with its content string, compared by value.
 */
package com.ixtavan.tata.common.event

data class ReEditMsgData(
    val msgType: ReEditMsgType, // 输入框发送的消息类型
    val info: String, // 发送前中对应的消息内容
)
