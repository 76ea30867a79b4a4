package com.ixtavan.tata.common.event

/**
 * 情况1：聆犀音视频电话界面界面 点击按钮 创建Notification 事件
 *
 */
class CreateAVNotificationEvent constructor(
  /**
   * Notification Title
   */
  val title: String,
  /**
   * Notification Content
   */
  val content: String,
  /**
   * timer更新messageId
   */
  val messageId: Int,
  /**
   * timer更新 sessionId
   */
  val sessionId: String
)
