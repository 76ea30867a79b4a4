package com.netease.yunxin.kit.roomkit.api

import com.netease.yunxin.kit.roomkit.api.model.NEChatroomState
import com.netease.yunxin.kit.roomkit.api.model.NEYidunAntiSpamRes

/**
 * Room events.
 */
interface NERoomListener {
  fun onChatroomStateChange(state: NEChatroomState)

  /** A message the anti-spam check stopped before it reached the room. */
  fun onAntiSpamMessageIntercepted(messageUuid: String, antiSpamRes: NEYidunAntiSpamRes)
}
