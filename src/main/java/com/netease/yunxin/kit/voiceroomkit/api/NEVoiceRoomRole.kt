/*
 * Room roles; value is the lowercase string sent as the join role.
 */
package com.netease.yunxin.kit.voiceroomkit.api

enum class NEVoiceRoomRole(val value: String) {
  HOST("host"),
  AUDIENCE("audience");
}
