/*
 * Bridges the RTC engine's audio frame callbacks to a room-level observer: each frame is converted
 * with toRoomKitRtcAudioFrame and passed to the matching delegate method. Per-user callbacks look
 * up the sender in the shared room data and swap the numeric RTC id for the member's user uuid.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.audio.NERtcAudioFrame
import com.netease.lava.nertc.sdk.audio.NERtcAudioFrameObserver
import com.netease.yunxin.kit.roomkit.api.NERoomRtcAudioFrameObserver
import com.netease.yunxin.kit.roomkit.impl.model.RoomData

class RtcAudioFrameObserverAdapter(
    private val delegate: NERoomRtcAudioFrameObserver,
    private val roomData: RoomData
) : NERtcAudioFrameObserver {

    override fun onRecordFrame(audioFrame: NERtcAudioFrame) {
        delegate.onRecordFrame(audioFrame.toRoomKitRtcAudioFrame())
    }

    override fun onRecordSubStreamAudioFrame(audioFrame: NERtcAudioFrame) {
        delegate.onRecordSubStreamAudioFrame(audioFrame.toRoomKitRtcAudioFrame())
    }

    override fun onPlaybackFrame(audioFrame: NERtcAudioFrame) {
        delegate.onPlaybackFrame(audioFrame.toRoomKitRtcAudioFrame())
    }

    override fun onPlaybackAudioFrameBeforeMixingWithUserID(
        userID: Long,
        audioFrame: NERtcAudioFrame
    ) {
        // Sends the two-argument form through the channel-aware overload with channelId 0, so both
        // share one lookup; channelId is not used there.
        onPlaybackAudioFrameBeforeMixingWithUserID(userID, audioFrame, 0)
    }

    override fun onPlaybackAudioFrameBeforeMixingWithUserID(
        userID: Long,
        audioFrame: NERtcAudioFrame,
        channelId: Long
    ) {
        // The map is keyed by the id's decimal string, e.g. 12345L looks up "12345"; with no
        // member or uuid the frame is dropped.
        roomData.rtcId2members[userID.toString()]?.userUuid?.let {
            delegate.onPlaybackAudioFrameBeforeMixingWithUserID(
                it,
                audioFrame.toRoomKitRtcAudioFrame()
            )
        }
    }

    override fun onPlaybackSubStreamAudioFrameBeforeMixingWithUserID(
        userID: Long,
        audioFrame: NERtcAudioFrame,
        channelId: Long
    ) {
        // Same lookup as the main stream, so sub-stream frames from unknown senders are dropped
        // too.
        roomData.rtcId2members[userID.toString()]?.userUuid?.let {
            delegate.onPlaybackSubStreamAudioFrameBeforeMixingWithUserID(
                it,
                audioFrame.toRoomKitRtcAudioFrame()
            )
        }
    }

    override fun onMixedAudioFrame(audioFrame: NERtcAudioFrame) {
        delegate.onMixedAudioFrame(audioFrame.toRoomKitRtcAudioFrame())
    }

    override fun onPlaybackAudioFrameBeforeMixingForPlayStreaming(
        playStreamId: String,
        audioFrame: NERtcAudioFrame
    ) {
        // not forwarded to the delegate
    }
}
