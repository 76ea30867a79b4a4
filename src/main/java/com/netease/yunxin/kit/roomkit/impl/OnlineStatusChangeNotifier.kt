/*
 * Translates a chatroom status change into an NEChatroomState and passes it to one room listener
 * when invoked.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.chatroom.model.ChatRoomStatusChangeData
import com.netease.yunxin.kit.roomkit.api.NERoomListener
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomState

internal class OnlineStatusChangeNotifier(private val chatRoomStatusChangeData: ChatRoomStatusChangeData) : (NERoomListener) -> Unit {
  override fun invoke(listener: NERoomListener) {
    // LOGINED maps to CONNECTED, UNLOGIN and NET_BROKEN map to DISCONNECTED, and CONNECTING and
    // LOGINING map to CONNECTING; for any other status, the listener is not called.
    when (chatRoomStatusChangeData.status) {
      StatusCode.LOGINED -> listener.onChatroomStateChange(NEChatroomState.CONNECTED)
      StatusCode.UNLOGIN, StatusCode.NET_BROKEN -> listener.onChatroomStateChange(NEChatroomState.DISCONNECTED)
      StatusCode.CONNECTING, StatusCode.LOGINING -> listener.onChatroomStateChange(NEChatroomState.CONNECTING)
      else -> {}
    }
  }
}
