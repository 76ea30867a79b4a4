package com.netease.yunxin.kit.roomkit.impl.repository

/**
 * Where the room server's answer codes are reported (code 0 included).
 */
interface HttpErrorReporter {
  data class ErrorEvent(val code: Int, val msg: String?, val requestId: String?)

  fun reportHttpErrorEvent(error: ErrorEvent)
}
