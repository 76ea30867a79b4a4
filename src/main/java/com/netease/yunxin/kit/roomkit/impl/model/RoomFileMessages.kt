/*
 * Carries one chat file message as an immutable value that implements NERoomChatFileMessage. Every
 * field comes from the constructor, and the data class generates equals, hashCode, copy and
 * toString from those fields. messageType is fixed to FILE.
 */
package com.netease.yunxin.kit.roomkit.impl.model

import com.netease.yunxin.kit.roomkit.api.NERoomChatFileMessage
import com.netease.yunxin.kit.roomkit.api.NERoomChatMessageType
import com.netease.yunxin.kit.roomkit.api.model.NEChatroomType

internal data class RoomFileMessages(
  override val messageUuid: String,
  override val fromUserUuid: String,
  override val fromNick: String,
  override val fromAvatar: String?,
  override val toUserUuidList: List<String>?,
  override val time: Long,
  override val displayName: String?,
  override val extension: String?,
  override val md5: String?,
  override val url: String,
  override val size: Long,
  override val thumbPath: String?,
  override val path: String?,
  override val chatroomType: NEChatroomType,
  override val senderExtension: Map<String, Any>?
) : NERoomChatFileMessage {
  /**
   * Declared in the body, so callers cannot pass another type, and the generated equals, hashCode
   * and copy ignore it.
   */
  override val messageType: NERoomChatMessageType = NERoomChatMessageType.FILE
}
