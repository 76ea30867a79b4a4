package com.ixtavan.tata.common.event

/**
 * 订单分享信息发送到 聊天页面
 */
class SendOrderEvent(val order: String)
