package com.netease.yunxin.kit.voiceroomkit.impl.utils

import android.util.Log

object VoiceRoomLog {
  private const val API_TAG = "VoiceRoomApi"

  fun i(tag: String, msg: String) {
    Log.i(tag, msg)
  }

  fun w(tag: String, msg: String) {
    Log.w(tag, msg)
  }

  fun e(tag: String, msg: String) {
    Log.e(tag, msg)
  }

  /** A line of the JS side's API log. */
  fun logApi(msg: String?) {
    Log.i(API_TAG, msg ?: "")
  }
}
