package com.netease.yunxin.kit.roomkit.impl.utils

import android.util.Log

/**
 * The room kit's log; api marks the calls the app makes on the kit.
 */
object RoomLog {
  fun api(tag: String, msg: String) {
    Log.i(tag, "[API] $msg")
  }

  fun d(tag: String, msg: String) {
    Log.d(tag, msg)
  }

  fun i(tag: String, msg: String) {
    Log.i(tag, msg)
  }

  fun e(tag: String, msg: String) {
    Log.e(tag, msg)
  }
}
