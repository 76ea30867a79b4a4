package com.netease.yunxin.kit.roomkit.api

/**
 * The answer of one room call: code 0 is success, then data holds the result.
 */
fun interface NECallback<T> {
  fun onResult(code: Int, message: String?, data: T?)
}
