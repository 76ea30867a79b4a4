/*
 * Turns the server's nested room info into the kit's flat public room model. A missing topic
 * becomes an empty string, while the cover stays nullable.
 */
package com.netease.yunxin.kit.voiceroomkit.impl.utils

import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomInfo
import com.netease.yunxin.kit.voiceroomkit.impl.model.VoiceRoomInfo

object VoiceRoomUtils {
  fun voiceRoomInfo2NEVoiceRoomInfo(info: VoiceRoomInfo): NEVoiceRoomInfo =
    NEVoiceRoomInfo(
      info.liveModel.roomUuid,
      info.liveModel.liveRecordId,
      info.liveModel.liveTopic ?: "",
      info.anchor.userUuid,
      info.liveModel.cover,
      info.liveModel.seatCount
    )
}
