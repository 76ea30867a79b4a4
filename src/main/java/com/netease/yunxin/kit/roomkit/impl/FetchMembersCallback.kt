/*
 * Adapts a chatroom member fetch to the caller's callback by converting each member to an
 * NEChatroomMember carrying its account, nickname and avatar, then reporting code 0.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.api.NECallback2
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomMember

class FetchMembersCallback(private val eventCallback: NECallback<List<NEChatroomMember>>) :
  NECallback2<List<ChatRoomMember>>() {
  override fun onSuccess(data: List<ChatRoomMember>?) {
    val chatRoomMembers = mutableListOf<NEChatroomMember>()
    // Only a null list takes the failure path with code -1; an empty list still succeeds with an
    // empty result.
    data?.run {
      for (member in this) {
        chatRoomMembers.add(NEChatroomMember(member.account, member.nick, member.avatar))
      }
      eventCallback.onResult(0, "Success", chatRoomMembers)
    }
      ?: run {
        with(CallbackExt) { eventCallback.onResult(-1, "fetchChatRoomMembers but data is empty") }
      }
  }
}
