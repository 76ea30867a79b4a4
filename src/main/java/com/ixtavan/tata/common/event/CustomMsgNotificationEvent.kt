/*
 * Carries a push title and content, a target session id and type, and a Long time.
 */
package com.ixtavan.tata.common.event

class CustomMsgNotificationEvent(
  val pushTitle: String,
  val pushContent: String,
  val skipSessionId: String,
  val skipSessionType: Int,
  val time: Long
)
