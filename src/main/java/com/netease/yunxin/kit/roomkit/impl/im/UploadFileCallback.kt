/*
 * Passes the outcome of a file upload, logged under the repository's tag, to an optional caller
 * callback. On success the caller gets the upload result string. On failure or exception it gets
 * an error message.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.RequestCallback
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

class UploadFileCallback internal constructor(private val callback: NECallback<String>?) :
  RequestCallback<String> {
  override fun onSuccess(result: String?) {
    RoomLog.i("IMRepositoryImplV2", "Upload file success: $result")
    callback?.onResult(0, "Success", result)
  }

  override fun onFailed(code: Int) {
    val msg = "Upload file failed, code: $code"
    RoomLog.e("IMRepositoryImplV2", msg)
    // If no callback was given, the failure is only logged.
    callback?.run { CallbackExt.onResult(this, code, msg) }
  }

  override fun onException(exception: Throwable?) {
    // If the exception is null, its message shows as "null" in the text.
    val msg = "Upload file exception: ${exception?.message}"
    RoomLog.e("IMRepositoryImplV2", msg)
    // An exception has no SDK code, so -1 is reported.
    callback?.run { CallbackExt.onResult(this, -1, msg) }
  }
}
