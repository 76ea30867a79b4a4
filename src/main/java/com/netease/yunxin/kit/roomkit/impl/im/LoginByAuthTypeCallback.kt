/*
 * Completes a login request. On success it reports success to the caller and then turns on the
 * repository's observers. On error it logs the code and passes it to the caller.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.corekit.im2.extend.FetchCallback
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt
import com.netease.yunxin.kit.roomkit.impl.utils.RoomLog

class LoginByAuthTypeCallback internal constructor(
  private val callback: NECallback<Unit>, private val repository: IMRepositoryImplV2)
  : FetchCallback<Void>{
  override fun onSuccess(data: Void?) {
    CallbackExt.successWith(callback, Unit)
    // This runs after the caller has been told about the success, so observers are set up only
    // once login has succeeded.
    repository.setupObservers(true)
  }

  override fun onError(errorCode: Int, errorMsg: String?) {
    RoomLog.i("IMRepositoryImplV2", "login failure code=$errorCode msg=$errorMsg")
    // The SDK's error code and message are passed on unchanged.
    CallbackExt.onResult(callback, errorCode, errorMsg)
  }

}
