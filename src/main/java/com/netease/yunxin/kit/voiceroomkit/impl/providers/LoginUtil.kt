/*
 * Wraps the voice room kit's login and logout so that callers pass plain lambdas instead of a kit
 * callback. One shared instance adapts both calls in the same way.
 */
package com.netease.yunxin.kit.voiceroomkit.impl.providers

import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomKit

/**
 * Logs the IM side's account in and out of the voice room kit.
 */
class LoginUtil private constructor() {
  companion object {
    /**
     * Created eagerly with the companion, so getInstance always returns this same object.
     */
    private val instance = LoginUtil()

    @JvmStatic
    fun getInstance(): LoginUtil = instance
  }

  fun login(account: String, token: String, onSuccess: (() -> Unit)?, onError: ((Int?, String?) -> Unit)?) {
    NEVoiceRoomKit.instance.login(account, token, callback(onSuccess, onError))
  }

  fun logout(onSuccess: (() -> Unit)?, onError: ((Int?, String?) -> Unit)?) {
    NEVoiceRoomKit.instance.logout(callback(onSuccess, onError))
  }

  /**
   * Both lambdas are optional. A null one makes the matching outcome a no-op, and the Unit success
   * value is dropped.
   */
  private fun callback(onSuccess: (() -> Unit)?, onError: ((Int?, String?) -> Unit)?) = object : NEVoiceRoomCallback<Unit> {
    override fun onSuccess(t: Unit?) {
      onSuccess?.invoke()
    }

    override fun onFailure(code: Int, msg: String?) {
      onError?.invoke(code, msg)
    }
  }
}
