/*
 * Passes one chatroom status change to whichever listener it is invoked with, so the same change
 * can be sent to each listener in turn.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

/**
 * Use scene:
 * 1) e.g. dispatch chatroom status changed event to chatroom status listeners
 *
 */
internal class ChatroomStatusChangeNotifier(private val result: ChatRoomStatusChangeData) :
  (IMChatroomOnlineStatusChangeListener )-> Unit{
  override fun invoke(listener: IMChatroomOnlineStatusChangeListener) {
    // The log line is written on every invocation, so a change sent to three listeners is logged
    // three times.
    RoomLog.d(
      "IMRepositoryImplV2",
      "chatroom status changed: ${result.roomId} ${result.status}"
    )
    listener.onIMChatroomOnlineStatusChanged(
      result
    )
  }
}
