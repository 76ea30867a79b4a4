/*
 * Tracks the IM link for a room. Every event is logged. A fresh login triggers a throttled
 * snapshot fetch and a waiting room state query before IM is marked connected. A broken network or
 * a logout marks it disconnected, and other events leave the flag unchanged.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.impl.im.IMAuthEvent
import com.netease.yunxin.kit.roomkit.impl.im.IMAuthListener
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

internal class RoomContextImEventListener(private val roomContext: RoomContextImpl) :
  IMAuthListener {

  override fun onIMAuthEvent(evt: IMAuthEvent) {
    RoomLog.i("RoomContext", "imEventListener evt: $evt")
    if (evt == IMAuthEvent.LOGGED_IN) {
      RoomLog.i("RoomContext", "imEventListener reLogin, start fetchSnapshot start")
      roomContext.fetchSnapshotThrottled("login", -2)
      roomContext.waitingRoomController.getMyWaitingRoomState()
      roomContext.IMConnected = true
    } else if (evt == IMAuthEvent.NET_BROKEN || evt == IMAuthEvent.LOGGED_OUT) {
      roomContext.IMConnected = false
    }
  }
}
