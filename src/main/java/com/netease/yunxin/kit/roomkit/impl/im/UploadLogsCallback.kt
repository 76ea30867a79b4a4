/*
 * Passes the outcome of a log upload to an optional caller callback. If no callback is set,
 * nothing is reported.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.RequestCallback
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt

class UploadLogsCallback internal constructor(private val callback: NECallback<String>?) :
  RequestCallback<String> {
  override fun onSuccess(data: String?) {
    callback?.onResult(0, "Success", data)
  }

  override fun onFailed(code: Int) {
    // A failure reports the SDK code with no message.
    callback?.run { CallbackExt.onResult(this, code, null) }
  }

  override fun onException(exception: Throwable?) {
    // An exception is reported with code -1 and the exception's message, which may be null.
    callback?.run { CallbackExt.onResult(this, -1, exception?.message) }
  }
}
