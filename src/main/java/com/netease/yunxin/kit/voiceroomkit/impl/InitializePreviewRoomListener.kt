/*
 * Relays network-probe events from the room layer's preview room to every preview listener
 * registered on the kit, converting the room layer's result types into voice-room model types.
 * InitializePreviewRoomCallback attaches it once a preview context exists. Virtual background
 * events are ignored.
 */
package com.netease.yunxin.kit.voiceroomkit.impl

import com.netease.yunxin.kit.roomkit.api.NEPreviewRoomListener
import com.netease.yunxin.kit.roomkit.api.model.NERoomRtcLastmileProbeResult
import com.netease.yunxin.kit.voiceroomkit.api.NEVoiceRoomPreviewListener
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomRtcLastmileProbeOneWayResult
import com.netease.yunxin.kit.voiceroomkit.api.model.NEVoiceRoomRtcLastmileProbeResult

internal class InitializePreviewRoomListener(
  private val impl: VoiceRoomKitImpl
) : NEPreviewRoomListener {
  override fun onRtcLastmileQuality(quality: Int) {
    // The quality value reaches each listener unchanged.
    impl.previewRoomListeners.forEach { listener: NEVoiceRoomPreviewListener ->
      listener.onRtcLastmileQuality(quality)
    }
  }

  override fun onRtcLastmileProbeResult(result: NERoomRtcLastmileProbeResult) {
    // A new result object is built for each listener, copying state and rtt, then packet loss
    // rate, jitter and available bandwidth separately for the uplink and downlink reports.
    impl.previewRoomListeners.forEach { listener: NEVoiceRoomPreviewListener ->
      listener.onRtcLastmileProbeResult(
        NEVoiceRoomRtcLastmileProbeResult(
          result.state,
          result.rtt,
          NEVoiceRoomRtcLastmileProbeOneWayResult(
            result.uplinkReport.packetLossRate,
            result.uplinkReport.jitter,
            result.uplinkReport.availableBandwidth
          ),
          NEVoiceRoomRtcLastmileProbeOneWayResult(
            result.downlinkReport.packetLossRate,
            result.downlinkReport.jitter,
            result.downlinkReport.availableBandwidth
          )
        )
      )
    }
  }

  override fun onRtcVirtualBackgroundSourceEnabled(enabled: Boolean, reason: Int) {
    /*no-op*/
  }
}
