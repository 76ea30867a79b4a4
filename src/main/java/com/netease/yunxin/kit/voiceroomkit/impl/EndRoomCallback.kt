/*
 * Logs the outcome of ending a room and forwards it to an optional caller callback, mapping
 * onError to onFailure; with a null callback, only the log entry remains.
 */
package com.netease.yunxin.kit.voiceroomkit.impl

import com.netease.yunxin.kit.roomkit.api.NECallback2
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback
import com.netease.yunxin.kit.voiceroomkit.impl.utils.VoiceRoomLog

internal class EndRoomCallback(private val callback: NEVoiceRoomCallback<Unit>?) :
  NECallback2<Unit>() {
  override fun onSuccess(data: Unit?) {
    VoiceRoomLog.i("NEVoiceRoomKit", "endRoom success")
    callback?.onSuccess(data)
  }

  override fun onError(code: Int, message: String?) {
    VoiceRoomLog.e("NEVoiceRoomKit", "endRoom error: code = $code message = $message")
    callback?.onFailure(code, message)
  }
}
