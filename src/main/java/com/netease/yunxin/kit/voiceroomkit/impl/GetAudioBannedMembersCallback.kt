/*
 * Passes the list of audio-banned room members, which may be null, unchanged to a required
 * callback, and maps onError to onFailure with the same code and message.
 */
package com.netease.yunxin.kit.voiceroomkit.impl

import com.netease.yunxin.kit.roomkit.api.NECallback2
import com.netease.yunxin.kit.roomkit.api.NERoomMember
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomCallback

internal class GetAudioBannedMembersCallback(private val call: NEVoiceRoomCallback<List<NERoomMember>>) :
  NECallback2<List<NERoomMember>>() {

  override fun onSuccess(data: List<NERoomMember>?) {
    call.onSuccess(data)
  }

  override fun onError(code: Int, message: String?) {
    call.onFailure(code, message)
  }
}
