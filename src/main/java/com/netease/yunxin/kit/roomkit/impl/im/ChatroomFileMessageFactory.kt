/*
 * Each call creates a new chatroom file message that sends the stored file to the stored chatroom.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

import java.io.File

internal class ChatroomFileMessageFactory(
  private val chatroomId: String,
  private val file: File
) : () -> ChatRoomMessage {

  override fun invoke(): ChatRoomMessage {
    // The file's own name is passed as the message's file name.
    return ChatRoomMessageBuilder.createChatRoomFileMessage(
      chatroomId, file, file.name
    )
  }
}
