/*
 * Maps an NERtc audio frame to the room kit's audio frame model. Channels, sample rate, bytes per
 * sample, samples per channel and the data reference are passed across as they are, and only the
 * sample type enum is translated.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.audio.NERtcAudioFrame
import com.netease.lava.nertc.sdk.audio.NERtcAudioType
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcAudioFormat
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcAudioFrame
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcAudioType

fun NERtcAudioFrame.toRoomKitRtcAudioFrame(): NERoomRtcAudioFrame {
  return NERoomRtcAudioFrame(
      format =
          NERoomRtcAudioFormat(
              type =
                  when (format.type) {
                    // The when is used as a value and has no else branch, so every engine audio
                    // type needs its own case here.
                    NERtcAudioType.kAudioTypeUnknown -> NERoomRtcAudioType.UNKNOWN
                    NERtcAudioType.kAudioTypePCM16 -> NERoomRtcAudioType.PCM16
                  },
              channels = format.channels,
              sampleRate = format.sampleRate,
              bytesPerSample = format.bytesPerSample,
              samplesPerChannel = format.samplesPerChannel),
      data = data)
}
