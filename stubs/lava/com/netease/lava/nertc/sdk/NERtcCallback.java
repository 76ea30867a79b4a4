// Stand-in for NetEase RTC (lava): the engine's event callback, members the room kit overrides.
package com.netease.lava.nertc.sdk;

public interface NERtcCallback {
    void onJoinChannel(int result, long channelId, long elapsed, long uid);

    void onLeaveChannel(int result);

    void onUserJoined(long uid);

    void onUserLeave(long uid, int reason);

    void onUserAudioMute(long uid, boolean muted);
}
