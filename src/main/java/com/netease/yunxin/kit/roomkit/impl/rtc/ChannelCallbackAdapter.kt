/*
 * Gives each channel callback listed here an empty body, so a subclass overrides only the events
 * it cares about and inherits a no-op for the rest. Several events appear as two overloads that
 * differ by parameters such as stream type, extra info or size. Overriding one of them leaves the
 * other empty.
 */
package com.netease.yunxin.kit.roomkit.impl.rtc

import com.netease.lava.nertc.sdk.NERtcUserJoinExtraInfo
import com.netease.lava.nertc.sdk.NERtcUserLeaveExtraInfo
import com.netease.lava.nertc.sdk.audio.NERtcAudioStreamType
import com.netease.lava.nertc.sdk.channel.NERtcChannelCallback
import com.netease.lava.nertc.sdk.stats.NERtcAudioVolumeInfo
import com.netease.lava.nertc.sdk.video.NERtcVideoStreamType
import java.nio.ByteBuffer

/**
 * Silences the static-analysis rule on empty function bodies, which every method here would
 * otherwise trip.
 */
@Suppress("EmptyFunctionBlock")
open class ChannelCallbackAdapter : NERtcChannelCallback {
    override fun onFirstAudioFrameDecoded(userID: Long) {}
    /**
     * Carries the stream type. A separate overload without it is declared further down, and each
     * needs its own override.
     */
    override fun onFirstVideoFrameDecoded(streamType: NERtcVideoStreamType, userID: Long, width: Int, height: Int) {}
    override fun onUserAudioStop(uid: Long) {}
    override fun onUserDataStart(uid: Long) {}
    override fun onLabFeatureCallback(key: String?, param: Any?) {}
    override fun onFirstVideoFrameRender(uid: Long, streamType: NERtcVideoStreamType, width: Int, height: Int, elapseTime: Long) {}
    /**
     * Takes leave extra info; the two-argument onUserLeave near the end is a distinct no-op.
     */
    override fun onUserLeave(uid: Long, reason: Int, leaveExtraInfo: NERtcUserLeaveExtraInfo?) {}
    override fun onUserSubStreamAudioMute(uid: Long, muted: Boolean) {}
    override fun onFirstVideoDataReceived(streamType: NERtcVideoStreamType, uid: Long) {}
    override fun onDisconnect(reason: Int) {}
    override fun onUserAudioStart(uid: Long) {}
    /**
     * Overload without stream type; the variant taking NERtcVideoStreamType sits above.
     */
    override fun onFirstVideoDataReceived(uid: Long) {}
    override fun onUserVideoStart(uid: Long, maxProfile: Int) {}
    override fun onRecvSEIMsg(userID: Long, seiMsg: String?) {}
    override fun onClientRoleChange(oldRole: Int, newRole: Int) {}
    override fun onUserDataReceiveMessage(uid: Long, bufferData: ByteBuffer?, bufferSize: Long) {}
    override fun onLiveStreamState(taskId: String?, pushUrl: String?, liveState: Int) {}
    override fun onUserSubStreamVideoStart(uid: Long, maxProfile: Int) {}
    override fun onUserSubStreamAudioStop(uid: Long) {}
    override fun onMediaRelayStatesChange(state: Int, channelName: String?) {}
    override fun onMediaRelayReceiveEvent(event: Int, code: Int, channelName: String?) {}
    /**
     * Adds the stream type to the onUserVideoStart signature declared above.
     */
    override fun onUserVideoStart(uid: Long, streamType: NERtcVideoStreamType, maxProfile: Int) {}
    override fun onUserAudioMute(uid: Long, muted: Boolean) {}
    override fun onMediaRightChange(isAudioBannedByServer: Boolean, isVideoBannedByServer: Boolean) {}
    override fun onUserJoined(uid: Long) {}
    /**
     * Reports the local render size; remote size changes are a separate callback,
     * onRemoteVideoSizeChanged.
     */
    override fun onLocalVideoRenderSizeChanged(videoType: NERtcVideoStreamType?, width: Int, height: Int) {}

    /**
     * Local join results arrive here, and leave and rejoin results arrive in onLeaveChannel and
     * onReJoinChannel; all three are empty.
     */
    override fun onJoinChannel(result: Int, channelId: Long, elapsed: Long, uid: Long) {}
    override fun onUserVideoMute(uid: Long, muted: Boolean) {}
    override fun onRemoteVideoSizeChanged(userId: Long, videoType: NERtcVideoStreamType?, width: Int, height: Int) {}
    override fun onFirstVideoFrameDecoded(userID: Long, width: Int, height: Int) {}
    override fun onLocalAudioVolumeIndication(volume: Int) {}
    /**
     * Adds vadFlag to the single-argument volume callback above.
     */
    override fun onLocalAudioVolumeIndication(volume: Int, vadFlag: Boolean) {}
    override fun onLocalAudioFirstPacketSent(audioStreamType: NERtcAudioStreamType?) {}
    override fun onWarning(code: Int) {}
    override fun onLeaveChannel(result: Int) {}
    override fun onUserVideoStop(uid: Long) {}
    override fun onUserDataStateChanged(uid: Long) {}
    override fun onRemoteAudioVolumeIndication(volumeArray: Array<out NERtcAudioVolumeInfo>?, totalVolume: Int) {}
    override fun onUserVideoStop(uid: Long, streamType: NERtcVideoStreamType?) {}
    override fun onUserDataBufferedAmountChanged(uid: Long, previousAmount: Long) {}
    /**
     * Stream-type variant of onUserVideoMute; the two-argument form above stays empty unless
     * overridden separately.
     */
    override fun onUserVideoMute(streamType: NERtcVideoStreamType, uid: Long, muted: Boolean) {}
    override fun onConnectionStateChanged(state: Int, reason: Int) {}
    override fun onReJoinChannel(result: Int, channelId: Long) {}
    override fun onApiCallExecuted(apiName: String?, result: Int, message: String?) {}
    override fun onUserDataStop(uid: Long) {}
    /**
     * Variant with join extra info; onUserJoined(uid) above is a separate no-op.
     */
    override fun onUserJoined(uid: Long, joinExtraInfo: NERtcUserJoinExtraInfo?) {}
    override fun onUserSubStreamVideoStop(uid: Long) {}
    override fun onLocalPublishFallbackToAudioOnly(isFallback: Boolean, streamType: NERtcVideoStreamType?) {}
    override fun onUserSubStreamAudioStart(uid: Long) {}
    override fun onFirstAudioDataReceived(uid: Long) {}
    override fun onRemoteSubscribeFallbackToAudioOnly(uid: Long, isFallback: Boolean, streamType: NERtcVideoStreamType?) {}
    override fun onReconnectingStart(channelId: Long, uid: Long) {}
    override fun onUserLeave(uid: Long, reason: Int) {}
    /**
     * Errors and warnings are dropped unless a subclass overrides onError or onWarning.
     */
    override fun onError(code: Int) {}
}
