/*
 * Receives the network result of room creation, logs it, and gives the caller either a converted
 * public room info or the failure code and message.
 */
package com.netease.yunxin.kit.voiceroomkit.impl

import com.netease.yunxin.kit.common.network.NetRequestCallback
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomInfo
import com.netease.yunxin.kit.voiceroomkit.impl.model.VoiceRoomInfo
import com.netease.yunxin.kit.voiceroomkit.impl.utils.VoiceRoomLog
import com.netease.yunxin.kit.voiceroomkit.impl.utils.VoiceRoomUtils

internal class CreateRoomCallback(private val callback: NEVoiceRoomCallback<NEVoiceRoomInfo>?) :
  NetRequestCallback<VoiceRoomInfo> {
  override fun error(code: Int, msg: String?) {
    VoiceRoomLog.e("NEVoiceRoomKit", "createRoom error: code=$code message=$msg")
    callback?.onFailure(code, msg)
  }

  override fun success(info: VoiceRoomInfo?) {
    VoiceRoomLog.i("NEVoiceRoomKit", "createRoom success info = $info")
    // A null info is passed on as null success data rather than as a failure; only a non-null
    // value goes through voiceRoomInfo2NEVoiceRoomInfo.
    callback?.onSuccess(info?.let { VoiceRoomUtils.voiceRoomInfo2NEVoiceRoomInfo(it) })
  }
}
