/*
 * Plays a video message, or a bare local path, on a SurfaceView with MediaPlayer. onCreate picks
 * the source: the message's local file if it exists, otherwise the attachment's URL while a
 * download starts, otherwise the path extra. Playback starts only once the surface exists, either
 * from surfaceCreated or from the status observer. The observer switches to the downloaded file
 * when this message's download finishes and nothing is playing. The player is released whenever
 * the surface goes away and in onDestroy, where the observer is also removed.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.message.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * 播放视频消息：本地已有文件时直接播放，否则先下载附件，下载完成后播放；也可直接播放一个本地路径。
 */
public class WatchVideoActivity extends BaseActivity implements SurfaceHolder.Callback {

    public static final String INTENT_EXTRA_DATA = "EXTRA_DATA";
    public static final String INTENT_EXTRA_ORIGIN = "EXTRA_ORIGIN";
    public static final String INTENT_EXTRA_PATH = "EXTRA_PATH";
    private static final String TAG = "WatchVideoActivity";

    private IMMessage message;
    private String videoPath;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private boolean surfaceCreated;

    public static void start(Context context, IMMessage message) {
        start(context, message, null);
    }

    /** origin 为这段视频所属的原消息（如会议录制卡片），可为 null */
    public static void start(Context context, IMMessage message, IMMessage origin) {
        Intent intent = new Intent(context, WatchVideoActivity.class);
        intent.putExtra(INTENT_EXTRA_DATA, message);
        intent.putExtra(INTENT_EXTRA_ORIGIN, origin);
        context.startActivity(intent);
    }

    public static void start(Context context, String path) {
        Intent intent = new Intent(context, WatchVideoActivity.class);
        intent.putExtra(INTENT_EXTRA_PATH, path);
        context.startActivity(intent);
    }

    private final Observer<IMMessage> statusObserver = msg -> {
        // Events are ignored when there is no message, when they concern another message, or when
        // they arrive after destruction.
        if (message == null || !msg.isTheSame(message) || isDestroyedCompatible()) {
            return;
        }
        // A transferred status alone is not enough; the file must also exist at the attachment's
        // path before the source is switched.
        if (msg.getAttachStatus() == AttachStatusEnum.transferred && localFileExists(msg)) {
            message = msg;
            videoPath = ((VideoAttachment) msg.getAttachment()).getPath();
            // A stream that already plays goes on; one that failed or has not started yet switches
            // to the downloaded file.
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                play();
            }
        } else if (msg.getAttachStatus() == AttachStatusEnum.fail) {
            // A failed download is only logged, and any stream already started keeps playing.
            Blog.e(TAG, "download video failed: " + msg.getUuid());
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.nim_watch_video_activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        message = (IMMessage) getIntent().getSerializableExtra(INTENT_EXTRA_DATA);
        videoPath = getIntent().getStringExtra(INTENT_EXTRA_PATH);

        SurfaceView surfaceView = findViewById(R.id.videoView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        View cancel = findViewById(R.id.message_item_video_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(v -> finish());
        }

        // The observer is registered before downloadAttachment is called, so a download that
        // finishes quickly is still seen.
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, true);
        if (message != null && message.getAttachment() instanceof VideoAttachment) {
            VideoAttachment attachment = (VideoAttachment) message.getAttachment();
            if (localFileExists(message)) {
                videoPath = attachment.getPath();
            } else if (!TextUtils.isEmpty(attachment.getUrl()) && message.getUuid() != null) {
                NIMClient.getService(MsgService.class).downloadAttachment(message, false);
                videoPath = attachment.getUrl();
            }
        }
    }

    /**
     * False for a non-video attachment, an empty path, or a path with no file behind it.
     */
    private static boolean localFileExists(IMMessage msg) {
        if (!(msg.getAttachment() instanceof VideoAttachment)) {
            return false;
        }
        String path = ((VideoAttachment) msg.getAttachment()).getPath();
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    private void play() {
        // A call made before the surface exists returns here, and surfaceCreated calls play again
        // later. For example, if the download finishes first, the observer only updates videoPath,
        // and surfaceCreated then plays the local file.
        if (!surfaceCreated || TextUtils.isEmpty(videoPath)) {
            return;
        }
        // Releasing first keeps at most one player alive, so switching from the stream to the file
        // restarts playback on the new source.
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDisplay(surfaceHolder);
            mediaPlayer.setDataSource(videoPath);
            // prepareAsync returns at once, and playback begins in the prepared callback.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Blog.e(TAG, "play failed: " + e.getMessage());
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
        play();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag keeps play from binding to a dead surface. When the surface comes
        // back, surfaceCreated plays the current videoPath from the start.
        surfaceCreated = false;
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(statusObserver, false);
        releasePlayer();
        super.onDestroy();
    }
}
