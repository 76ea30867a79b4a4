/*
 * Carries the IMMessage that this deletion event refers to.
 */
package com.ixtavan.tata.common.event

import com.netease.nimlib.sdk.msg.model.IMMessage

class DeleteMessageEvent(
  val message: IMMessage
)
