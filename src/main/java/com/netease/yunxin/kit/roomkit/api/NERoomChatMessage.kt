/*
 * Declares read-only chat room message views: a base message with sender, receivers and chatroom
 * type, a file message that adds file details, and an image message that adds pixel dimensions on
 * top of a file.
 */
package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType

/**
 * A chat room message; its messageType tells which of the sub-interfaces it is.
 */
interface NERoomChatMessage {
  val messageUuid: String
  val messageType: NERoomChatMessageType
  val fromUserUuid: String
  val fromNick: String
  val fromAvatar: String?
  val toUserUuidList: List<String>?
  val time: Long
  val chatroomType: NEChatroomType
  val senderExtension: Map<String, Any>?
}

interface NERoomChatFileMessage : NERoomChatMessage {
  val displayName: String?
  val extension: String?
  val md5: String?
  val url: String
  val size: Long
  val thumbPath: String?
  val path: String?
}

interface NERoomChatImageMessage : NERoomChatFileMessage {
  val width: Int
  val height: Int
}
