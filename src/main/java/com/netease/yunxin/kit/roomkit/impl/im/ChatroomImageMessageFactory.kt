/*
 * Each call creates a new chatroom image message that sends the stored image file to the stored
 * chatroom.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

import java.io.File

internal class ChatroomImageMessageFactory(
  private val chatroomId: String,
  private val imageFile: File
) : () -> ChatRoomMessage {

  override fun invoke(): ChatRoomMessage {
    // The image file's own name is passed as the name argument.
    return ChatRoomMessageBuilder.createChatRoomImageMessage(
      chatroomId, imageFile, imageFile.name
    )
  }
}
