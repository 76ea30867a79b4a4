/*
 * Each call fetches the chatroom service from NIMClient and does not cache it.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.chatroom.ChatRoomService

internal object ChatRoomServiceProvider : () -> ChatRoomService {

  override fun invoke(): ChatRoomService {
    return NIMClient.getService(ChatRoomService::class.java)
  }
}
