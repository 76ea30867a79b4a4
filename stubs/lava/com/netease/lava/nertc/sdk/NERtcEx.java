// Stand-in for NetEase RTC (lava): no media device or server; it accepts the calls and reports joins, leaves
// and mute states back through NERtcCallback (on the main thread) as the calls set them.
package com.netease.lava.nertc.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class NERtcEx {
    public static final int OK = 0;
    public static final int ERR_UNINITIALIZED = 30005;
    public static final int ERR_INVALID_OPERATION = 30003;

    private static final NERtcEx INSTANCE = new NERtcEx();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Set<Integer> playingEffects = new HashSet<>();
    private NERtcCallback callback;
    private String channelName;
    private long uid;
    private long joinTime;

    public static NERtcEx getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context, String appKey, NERtcCallback callback) {
        if (appKey == null || appKey.isEmpty()) throw new IllegalArgumentException("appKey is empty");
        this.callback = callback;
    }

    public synchronized void release() {
        callback = null;
        channelName = null;
        playingEffects.clear();
    }

    public synchronized int joinChannel(String token, String channelName, long uid) {
        if (callback == null) return ERR_UNINITIALIZED;
        if (this.channelName != null) return ERR_INVALID_OPERATION;
        this.channelName = channelName;
        this.uid = uid;
        this.joinTime = System.currentTimeMillis();
        final NERtcCallback cb = callback;
        final long channelId = channelName.hashCode() & 0xffffffffL;
        main.post(() -> cb.onJoinChannel(OK, channelId, System.currentTimeMillis() - joinTime, uid));
        return OK;
    }

    public synchronized int leaveChannel() {
        if (callback == null) return ERR_UNINITIALIZED;
        if (channelName == null) return ERR_INVALID_OPERATION;
        channelName = null;
        playingEffects.clear();
        final NERtcCallback cb = callback;
        main.post(() -> cb.onLeaveChannel(OK));
        return OK;
    }

    public synchronized int muteLocalAudioStream(boolean mute) {
        if (channelName == null) return ERR_INVALID_OPERATION;
        final NERtcCallback cb = callback;
        final long self = uid;
        main.post(() -> cb.onUserAudioMute(self, mute));
        return OK;
    }

    /**
     * Apart from the channel check, this does nothing and always returns OK; NERtc would actually
     * change which remote audio streams it receives.
     */
    public synchronized int subscribeAllRemoteAudioStreams(boolean subscribe) {
        if (channelName == null) return ERR_INVALID_OPERATION;
        return OK;
    }

    public synchronized int enableAudioVolumeIndication(boolean enable, int interval) {
        if (callback == null) return ERR_UNINITIALIZED;
        if (enable && interval < 100) return ERR_INVALID_OPERATION;
        return OK;
    }

    /**
     * Only the effect id is recorded, so no sound is played; NERtc would play the file at
     * option.path.
     */
    public synchronized int playEffect(int effectId, NERtcCreateAudioEffectOption option) {
        if (channelName == null) return ERR_INVALID_OPERATION;
        if (option == null || option.path == null) return ERR_INVALID_OPERATION;
        playingEffects.add(effectId);
        return OK;
    }

    public synchronized int stopEffect(int effectId) {
        return playingEffects.remove(effectId) ? OK : ERR_INVALID_OPERATION;
    }
}
