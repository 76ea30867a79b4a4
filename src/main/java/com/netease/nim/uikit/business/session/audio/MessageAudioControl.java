/*
 * Audio player for voice message attachments, kept as one lazily created instance on the
 * application context. startPlayAudio stops whatever is playing, then prepares and starts a new
 * MediaPlayer on the attachment's local file. It reports start and end to the listener passed with
 * that call. Completion, an explicit stopAudio call and a failed start all end through stopAudio,
 * which fires onEndPlay when a message and a listener were set.
 */
package com.netease.nim.uikit.business.session.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * 播放语音消息：同一时间只播一条，可在听筒与扬声器之间切换。
 */
public class MessageAudioControl {

    public interface AudioControlListener {
        void onAudioStart(IMMessage message);

        void onEndPlay(IMMessage message);
    }

    private static MessageAudioControl instance;

    /**
     * Synchronized so that concurrent first calls create a single instance. Keeping the
     * application context avoids holding on to the calling activity.
     */
    public static synchronized MessageAudioControl getInstance(Context context) {
        if (instance == null) {
            instance = new MessageAudioControl(context.getApplicationContext());
        }
        return instance;
    }

    private final Context context;
    private MediaPlayer player;
    private IMMessage playingMessage;
    private AudioControlListener listener;
    private boolean earPhoneMode;

    private MessageAudioControl(Context context) {
        this.context = context;
    }

    public void setEarPhoneModeEnable(boolean enable) {
        // This flag is read only when playback starts, so a change affects the next message, not
        // the one already playing.
        earPhoneMode = enable;
    }

    public IMMessage getPlayingAudio() {
        return playingMessage;
    }

    public boolean isPlayingAudio() {
        return player != null && player.isPlaying();
    }

    /** 播放一条语音消息；文件还没下载时返回 false */
    public boolean startPlayAudio(IMMessage message, AudioControlListener listener) {
        // These early returns leave any current playback running.
        if (!(message.getAttachment() instanceof AudioAttachment)) {
            return false;
        }
        String path = ((AudioAttachment) message.getAttachment()).getPath();
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return false;
        }
        stopAudio();
        this.listener = listener;
        this.playingMessage = message;
        player = new MediaPlayer();
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(earPhoneMode ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                    .build());
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> stopAudio());
            player.prepare();
            player.start();
        } catch (Exception e) {
            // The listener and message were already set at this point, so a failed start reports
            // onEndPlay for this message without an onAudioStart, then returns false.
            stopAudio();
            return false;
        }
        if (listener != null) {
            listener.onAudioStart(message);
        }
        return true;
    }

    public void stopAudio() {
        if (player != null) {
            player.release();
            player = null;
        }
        IMMessage ended = playingMessage;
        AudioControlListener l = listener;
        // State is cleared before the callback, so a listener that starts the next message from
        // onEndPlay keeps that new state instead of having it wiped.
        playingMessage = null;
        listener = null;
        if (ended != null && l != null) {
            l.onEndPlay(ended);
        }
    }
}
