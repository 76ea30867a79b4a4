/*
 * Chat room connection states, passed to NERoomListener.onChatroomStateChange.
 */
package com.netease.yunxin.kit.roomkit.api.model

enum class NEChatroomState {
  CONNECTING,
  CONNECTED,
  DISCONNECTED
}
