package com.netease.yunxin.kit.roomkit.api

/**
 * An NECallback split into onSuccess (code 0) and onError (any other code).
 */
abstract class NECallback2<T> : NECallback<T> {
  override fun onResult(code: Int, message: String?, data: T?) {
    if (code == 0) onSuccess(data) else onError(code, message)
  }

  open fun onSuccess(data: T?) {}

  open fun onError(code: Int, message: String?) {}
}
