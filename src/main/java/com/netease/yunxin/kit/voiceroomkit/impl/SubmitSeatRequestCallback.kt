/*
 * Forwards the outcome of a seat request to an optional callback, logging only failures, with
 * their code, before mapping onError to onFailure.
 */
package com.netease.yunxin.kit.voiceroomkit.impl

import com.netease.yunxin.kit.roomkit.api.NECallback2
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback
import com.netease.yunxin.kit.voiceroomkit.impl.utils.VoiceRoomLog

internal class SubmitSeatRequestCallback(private val callback: NEVoiceRoomCallback<Unit>?) :
  NECallback2<Unit>() {
  override fun onSuccess(data: Unit?) {
    callback?.onSuccess(data)
  }

  override fun onError(code: Int, message: String?) {
    VoiceRoomLog.e("NEVoiceRoomKit", "submitSeatRequest onError code:$code")
    callback?.onFailure(code, message)
  }
}
