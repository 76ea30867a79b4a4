/*
 * Ends the room with LOGIN_STATE_ERROR when the auth state reports a token error, a forbidden
 * result, an incorrect token or a kick-out. Any other auth event is ignored.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NERoomEndReason
import com.netease.yunxin.kit.roomkit.api.service.NEAuthEvent
import com.netease.yunxin.kit.roomkit.api.service.NEAuthListener

internal class RoomContextAuthEventListener(private val roomContext: RoomContextImpl) :
  NEAuthListener {

  override fun onAuthEvent(evt: NEAuthEvent) {
    if (evt == NEAuthEvent.ACCOUNT_TOKEN_ERROR ||
      evt == NEAuthEvent.FORBIDDEN ||
      evt == NEAuthEvent.INCORRECT_TOKEN ||
      evt == NEAuthEvent.KICK_OUT
    ) {
      roomContext.shutdown(NERoomEndReason.LOGIN_STATE_ERROR)
    }
  }
}
