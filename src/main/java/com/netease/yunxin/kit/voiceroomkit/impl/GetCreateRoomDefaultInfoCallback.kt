/*
 * Converts the network response holding default room-creation settings into the public
 * default-info model, logging both outcomes before reaching the required callback.
 */
package com.netease.yunxin.kit.voiceroomkit.impl

import com.netease.yunxin.kit.common.network.NetRequestCallback
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceCreateRoomDefaultInfo
import com.netease.yunxin.kit.voiceroomkit.impl.model.VoiceRoomDefaultConfig
import com.netease.yunxin.kit.voiceroomkit.impl.utils.VoiceRoomLog

internal class GetCreateRoomDefaultInfoCallback(private val callback: NEVoiceRoomCallback<NEVoiceCreateRoomDefaultInfo>) :
  NetRequestCallback<VoiceRoomDefaultConfig> {
  override fun success(info: VoiceRoomDefaultConfig?) {
    VoiceRoomLog.i("NEVoiceRoomKit", "getRoomDefault success info = $info")
    // Copies topic, livePicture and defaultPictures in that constructor order; a null config gives
    // a null success result, not a failure.
    callback.onSuccess(info?.let { NEVoiceCreateRoomDefaultInfo(it.topic, it.livePicture, it.defaultPictures) })
  }

  override fun error(code: Int, msg: String?) {
    VoiceRoomLog.e("NEVoiceRoomKit", "getRoomDefault error: code=$code message=$msg")
    callback.onFailure(code, msg)
  }
}
