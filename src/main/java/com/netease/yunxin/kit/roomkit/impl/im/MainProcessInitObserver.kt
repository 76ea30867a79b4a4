/*
 * Waits for the main-process initialization result. It unregisters itself on the first event, then
 * tells the repository the outcome and reports it to the caller.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.lifecycle.SdkLifecycleObserver
import com.netease.yunxin.kit.roomkit.api.NECallback

class MainProcessInitObserver internal constructor(
  private val sdkLifecycleObserverService: SdkLifecycleObserver,
  private val repository: IMRepositoryImplV2,
  private val callback: NECallback<Unit>) :Observer<Boolean>{

  override fun onEvent(success: Boolean) {
    // observe once
    sdkLifecycleObserverService.observeMainProcessInitCompleteResult(this, false)
    repository.onInitializationCompleted(success)
    // Success maps to code 0 with "Success". Failure maps to -1 with "IM initialize error".
    callback.onResult(
      if (success) 0 else -1,
      if (success) "Success" else "IM initialize error",
      Unit
    )
  }
}
