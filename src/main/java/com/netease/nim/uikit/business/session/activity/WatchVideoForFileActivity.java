/*
 * Plays a local video file full screen in a SurfaceView through one MediaPlayer, with overlay
 * controls (pause checkbox, large play icon, seek bar, time labels) and a long-press share sheet.
 * Playback needs both a player, created in onResume, and a live surface, reported by
 * surfaceCreated; whichever arrives second calls play(), which installs the tap handler and runs
 * playVideo to reset, load and prepare the file asynchronously. The prepared listener starts
 * playback, sizes the surface to the video's aspect ratio and starts timeRunnable, which refreshes
 * the time label and seek bar once a second while playing. surfaceDestroyed stores the position so
 * a later prepare can seek back to it paused. The listeners share playState, isShowView and
 * isComplete to keep the checkbox, overlays and player in step.
 */
package com.netease.nim.uikit.business.session.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixtavan.tata.common.event.AVCallEndEvent;
import com.ixtavan.tata.common.event.AVCallReceiveEvent;
import com.ixtavan.tata.common.share.ShareDialogFragment;
import com.ixtavan.tata.common.view.CircleProgressView;
import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CrashReport;
import com.ixtavan.tata.library.utils.MediaType;
import com.ixtavan.tata.library.utils.SaveMediaUtils;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.utils.AVCallHelper;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.common.util.share.ShareInterfaceUtils;
import com.netease.nim.uikit.common.util.share.ShareVideoDownload;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;

/**
 * Implements SurfaceHolder.Callback so the surface lifecycle decides when playback may start and
 * which position is kept.
 */
public class WatchVideoForFileActivity extends BaseActivity implements SurfaceHolder.Callback {

    private static final String TAG                    = WatchVideoForFileActivity.class
            .getSimpleName();

    /**
     * Intent extra keys written by start and read in parseIntent; the path is required, while the
     * message may be absent.
     */
    public static final String  INTENT_EXTRA_FILE_PATH = "EXTRA_FILE_PATH";
    public static final String  INTENT_EXTRA_DATA      = "EXTRA_DATA";
    /**
     * Two taps on the video area closer together than this many milliseconds count as a double
     * tap, which toggles play and pause instead of the overlays.
     */
    private static final long   CLICK_INTERVAL_TIME    = 300; // 连续点击的时间间隔

    /**
     * playState starts as PLAY_STATE_STOP and returns to it on completion, which lets the checkbox
     * listener skip pausing a finished player.
     */
    private static final int    PLAY_STATE_PLAYING     = 1;
    private static final int    PLAY_STATE_STOP        = 2;
    private static final int    PLAY_STATE_PAUSE       = 3;

    private SurfaceView         surfaceView;
    private SurfaceHolder       surfaceHolder;
    private MediaPlayer         mediaPlayer;
    private RelativeLayout      rlAll, rlTopBg;
    private ImageView           imgCancel, imgPlay;
    private CheckBox            cbPlay;
    private TextView            tvCurTime, tvTotalTime;
    private SeekBar             sbVideo;
    private boolean             destroyed          = false;
    private Handler             handlerTimes       = new Handler();
    /**
     * True means the top and bottom overlays are hidden; each single tap flips it.
     */
    private boolean             isShowView         = false;
    private boolean             isSurfaceCreated   = false;
    /**
     * Set once playback reaches the end; the prepared listener then does not auto-start, so a
     * later prepare waits for the user.
     */
    private boolean             isComplete         = false;
    private LinearLayout        llBottomBg;
    private ProgressBar         progressBar;
    private CircleProgressView  downloadProgressView;
    protected String            videoFilePath;
    /**
     * Millisecond position captured when the surface is destroyed; when it is above zero, the
     * prepared listener seeks there and leaves playback paused.
     */
    private int                 destroyPosition    = 0;
    protected long              videoLength        = 0;
    private int                 playState          = 2;
    private IMMessage           message;
    /**
     * Static, so the last tap time is shared by every instance of this activity rather than kept
     * per screen.
     */
    private static long         lastClickTime; // 上次点击的时间

    /**
     * ********************************* 启动 **********************************
     */
    public static void start(Context context, String path, IMMessage message) {
        // The message may be null, in which case showWatchVideoAction builds one from the file
        // when sharing.
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_DATA, message);
        intent.putExtra(INTENT_EXTRA_FILE_PATH, path);
        intent.setClass(context, WatchVideoForFileActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_watch_video_activity;
    }

    /**
     * ******************************** 生命周期 **********************************
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // An empty or missing path shows a toast, finishes, reports the exception and returns
        // before any view is looked up.
        if (!parseIntent()) {
            ToastUtils.showToast(R.string.common_params_error);
            finish();
            CrashReport.postCatchedException(new IllegalArgumentException(getClass().getName()));
            return;
        }
        // findViews has to run first because initListener attaches listeners to the views it
        // finds.
        findViews();
        initListener();
        Blog.d(TAG, "onCreate");
    }

    private void initListener() {
        imgCancel.setOnClickListener(clickListener);
        cbPlay.setOnCheckedChangeListener(checkedListener);
        sbVideo.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        Blog.d(TAG, "onResume isSurfaceCreated==" + isSurfaceCreated);
        // The player is created only when none exists, and it is set to null only in onDestroy, so
        // later resumes keep the same player. If the surface already exists, play starts here;
        // otherwise surfaceCreated starts it.
        if (mediaPlayer == null) {
           Blog.d(TAG, "onResume mediaPlayer==null");
            mediaPlayer = new MediaPlayer();
            if (isSurfaceCreated) {
               Blog.d(TAG, "onResume isSurfaceCreated==true");
                play();
            }
        } else {
           Blog.d(TAG, "onResume mediaPlayer != null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Blog.d(TAG, "onPause");
        // Checking the box runs checkedListener, which pauses unless playback has stopped and
        // shows the play icon.
        cbPlay.setChecked(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        destroyed = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Blog.d(TAG, "onDestroy");
        stopMediaPlayer();
        destroyed = true;
    }

    private boolean parseIntent() {
        message = (IMMessage) getIntent().getSerializableExtra(INTENT_EXTRA_DATA);
        videoFilePath = getIntent().getStringExtra(INTENT_EXTRA_FILE_PATH);
        if (TextUtils.isEmpty(videoFilePath)) {
            return false;
        }
        return true;
    }

    private void findViews() {
        surfaceView = (SurfaceView) findViewById(R.id.videoView);

        surfaceHolder = surfaceView.getHolder();
        // This type is deprecated on modern Android and ignored there, because surfaces manage
        // their own buffers.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The callback is what sets isSurfaceCreated and destroyPosition, which gate playback.
        surfaceHolder.addCallback(this);

        imgCancel = (ImageView) findViewById(R.id.message_item_video_cancel);
        imgPlay = (ImageView) findViewById(R.id.message_video_play_icon);
        cbPlay = (CheckBox) findViewById(R.id.message_item_video_play);
        tvCurTime = (TextView) findViewById(R.id.message_item_video_play_time);
        tvTotalTime = (TextView) findViewById(R.id.message_item_video_total_time);
        sbVideo = (SeekBar) findViewById(R.id.message_item_video_progress);
        rlTopBg = (RelativeLayout) findViewById(R.id.top_bg_rl);
        rlAll = (RelativeLayout) (findViewById(R.id.rlSur));
        llBottomBg = (LinearLayout) findViewById(R.id.message_item_video_operation);
        progressBar = (ProgressBar) findViewById(R.id.message_loading);
        downloadProgressView = (CircleProgressView) findViewById(R.id.message_progress_download);
        rlAll.setOnLongClickListener(view -> {
            showWatchVideoAction();
            return true;
        });

        // Unchecking the box already calls resumeVideo through checkedListener, so the direct
        // resumeVideo call that follows finds the player playing and does nothing. It matters only
        // when the box was already unchecked and no listener fired.
        imgPlay.setOnClickListener(view -> {
            Tracker.onClick(view);
            imgPlay.setVisibility(View.GONE);
            cbPlay.setChecked(false);
            rlTopBg.setVisibility(View.VISIBLE);
            llBottomBg.setVisibility(View.VISIBLE);
            isShowView = false;
            resumeVideo();
        });
    }

    private void showWatchVideoAction() {
        // Registers a callback that reaches this activity so the share sheet's download action can
        // call saveVideo.
        ShareInterfaceUtils.getInstance().setVideoDownload(new VideoDownloadCallback(this));

        IMMessage shareMessage = message;
        // Without a message, builds a P2P video message with an empty session id from the file and
        // from the player's duration and dimensions. This reads the player, which exists from
        // onResume until onDestroy.
        if (message == null) {
            long duration = mediaPlayer.getDuration();
            int width = mediaPlayer.getVideoWidth();
            int hight = mediaPlayer.getVideoHeight();
            File file = new File(videoFilePath);
            shareMessage = MessageBuilder.createVideoMessage("", SessionTypeEnum.P2P, file, duration, width, hight, file.getName());
        }
        ShareDialogFragment.newInstance(shareMessage).show(getSupportFragmentManager(), ShareDialogFragment.TAG);
    }


    /**
     * A static nested class, so it holds no implicit reference to the activity; it reaches the
     * activity through getRef and gives up when that returns null.
     */
    private static final class VideoDownloadCallback extends ShareVideoDownload<WatchVideoForFileActivity> {

        public VideoDownloadCallback(WatchVideoForFileActivity activity) {
            super(activity);
        }

        @Override
        public void onDownloadVideo() {

            WatchVideoForFileActivity activity = getRef();

            if (activity == null) {
               Blog.e(TAG, "VideoDownloadCallback activity == null");
                return;
            }

            activity.saveVideo();
        }
    }

    private void initVideoSize() {
        // Before prepare finishes, the player reports zero width and height, and the size check
        // below then leaves the layout unchanged.
        if (mediaPlayer == null) {
            return;
        }
        int videoW = mediaPlayer.getVideoWidth();
        int videoH = mediaPlayer.getVideoHeight();
        if ((videoW > 0) && (videoH > 0)) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            int screenHeight = displayMetrics.heightPixels;
            // The aspect ratios are compared by cross-multiplying. A 1080x1920 portrait screen is
            // narrower than a 1920x1080 video, so this goes to the
            // else branch: width 1080, height 1080*1080/1920 = 607, and top and bottom margins of
            // (1920-607)/2 = 656.
            if ((long) screenWidth * videoH > (long) videoW * screenHeight) {
                // The screen is wider than the video, so the video fills the height and its width
                // is scaled. A 1920x1080 landscape screen with a 720x1280 video gives width
                // 720*1080/1280 = 607 and side margins of (1920-607)/2 = 656.
                RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
                        (videoW * screenHeight) / videoH, screenHeight);
                linearParams.setMargins((screenWidth - ((videoW * screenHeight) / videoH)) / 2, 0,
                        (screenWidth - ((videoW * screenHeight) / videoH)) / 2, 0);
                surfaceView.setLayoutParams(linearParams);
            } else {
                RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(screenWidth,
                        (videoH * screenWidth) / videoW);
                linearParams.setMargins(0, (screenHeight - ((videoH * screenWidth) / videoW)) / 2,
                        0, (screenHeight - ((videoH * screenWidth) / videoW)) / 2);
                if ((videoH * screenWidth) / videoW > screenHeight && videoH / videoW > 0) {
                    linearParams = new RelativeLayout.LayoutParams((videoW * screenHeight) / videoH, screenHeight);
                    linearParams.setMargins(
                            (screenWidth - ((videoW * screenHeight) / videoH)) / 2, 0,
                            (screenWidth - ((videoW * screenHeight) / videoH)) / 2, 0);
                }
                surfaceView.setLayoutParams(linearParams);
            }
        }
    }

    public void saveVideo() {
        // The name is the current time in milliseconds after a fixed prefix, plus the path's text
        // from its last dot onward. A path ending in clip.mp4 therefore keeps the .mp4 extension,
        // and a path with no dot gets none.
        String name = "lx" + System.currentTimeMillis();
        int position = videoFilePath.lastIndexOf(".");
        if (position != -1) {
            name += videoFilePath.substring(position);
        }
        SaveMediaUtils.saveMediaToGallery(this, videoFilePath, name, MediaType.VIDEO);
    }

    /**
     * ****************************** MEDIA PLAYER ******************************
     */
    private void stopMediaPlayer() {
        try {
            // Stops only a playing player, then resets and releases it and sets the field to null
            // so later calls do nothing. If the player is in an invalid state,
            // IllegalStateException is caught and logged.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
           Blog.e(TAG, "stopMediaPlayer: " + e.getMessage());
        }
    }

    protected void pauseVideo() {
       Blog.d(TAG, "pauseVideo");
        // Acts only while playing, so playState is left unchanged when the player is already
        // paused or stopped.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
           Blog.d(TAG, "pauseVideo: mediaPlayer != null && mediaPlayer.isPlaying()");
            mediaPlayer.pause();
            playState = PLAY_STATE_PAUSE;
        }
    }

    protected void resumeVideo() {
       Blog.d(TAG, "resumeVideo");
        if (mediaPlayer != null) {
            if (!mediaPlayer.isPlaying()) {
               Blog.d(TAG, "resumeVideo: mediaPlayer not playing");
                mediaPlayer.start();
                playState = PLAY_STATE_PLAYING;
                // The update loop has to be restarted, because timeRunnable stops rescheduling
                // itself as soon as it sees the player not playing.
                handlerTimes.postDelayed(timeRunnable, 0);
            }
        } else {
           Blog.d(TAG, "resumeVideo: mediaPlayer==null");
        }
    }

    protected void playVideo() {
       Blog.d(TAG, "playVideo");
        if (mediaPlayer == null) {
           Blog.d(TAG, "playVideo: mediaPlayer == null");
            return;
        }
        // A playing player is stopped. An idle one gets the display, but only once the surface
        // exists; otherwise the user is asked to try again.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        } else {
            if (!isSurfaceCreated) {
                ToastUtils.showToast(this, R.string.look_video_fail_try_again);
                return;
            }
            mediaPlayer.setDisplay(surfaceHolder);
        }
        // reset returns the player to the idle state, in which setDataSource is allowed.
        mediaPlayer.reset();
        // Starts muted if a call is in progress; onAVCallEnd restores the volume.
        if (AVCallHelper.getInstance().isInAVCalling()) {
            mediaPlayer.setVolume(0f, 0f);
        }
        try {
            mediaPlayer.setDataSource(videoFilePath);
        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.look_video_fail_try_again);
            e.printStackTrace();
            return;
        }
        // Listeners are set before prepareAsync so the prepared callback cannot be missed.
        setMediaPlayerListener();
        mediaPlayer.prepareAsync();
        Blog.d(TAG, "playVideo: mediaPlayer != null");
    }

    private void setMediaPlayerListener() {
        // On completion, checking the box runs checkedListener with playState already STOP, so it
        // only shows the play icon. The player is rewound to zero, and isComplete keeps a later
        // prepare from auto-starting.
        mediaPlayer.setOnCompletionListener(mp -> {
            Blog.d(TAG, "onCompletion");
            playState = PLAY_STATE_STOP;
            handlerTimes.removeCallbacks(timeRunnable);
            cbPlay.setChecked(true);
            rlTopBg.setVisibility(View.GONE);
            llBottomBg.setVisibility(View.GONE);
            isShowView = true;
            mediaPlayer.seekTo(0);
            imgPlay.setVisibility(View.VISIBLE);
            isComplete = true;
        });

        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
           Blog.e(TAG, "onError: what=" + what);
            progressBar.setVisibility(View.GONE);
            ToastUtils.showToast(this, R.string.look_video_fail_try_again);
            return true;
        });

        mediaPlayer.setOnPreparedListener(mp -> {
           Blog.d(TAG, "onPrepare");
            progressBar.setVisibility(View.GONE);
            // The player is started before initVideoSize because only then does the prepared
            // player report its video dimensions.
            if (!isComplete) {
                mediaPlayer.start();
            }
            initVideoSize();
            handlerTimes.postDelayed(timeRunnable, 0);
            sbVideo.setMax(mediaPlayer.getDuration());
            // the seek bar's max is the duration, so progress is the position itself
            sbVideo.setProgress(destroyPosition);
           Blog.d(TAG, "duration=" + mediaPlayer.getDuration() + ", Max=" + sbVideo.getMax());
            // When a position was saved, seeking and pausing right after start leaves the video
            // frozen at that point with the box checked and the play icon visible.
            if (destroyPosition > 0) {
                mp.seekTo(destroyPosition);
                pauseVideo();
                cbPlay.setChecked(true);
            }
        });

        // Buffering progress is only logged.
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) ->Blog.v(TAG, "onBufferUpdate: percent=" + percent));
    }

    private void play() {
       Blog.d(TAG, "play");
        initPlay();
    }

    private void initPlay() {
       Blog.d(TAG, "onDownloadSuccess");
        // Hides the download progress view and installs the tap handler before loading starts.
        downloadProgressView.setVisibility(View.GONE);
        rlAll.setOnClickListener(view -> {
            Tracker.onClick(view);
            long currentTime = SystemClock.uptimeMillis();
            // Taps at 1000 and 1200 ms differ by 200, which is under 300: the second tap toggles
            // playback, while the first has already toggled the overlays. Every tap updates
            // lastClickTime, so each further quick tap toggles playback again.
            if (currentTime - lastClickTime < CLICK_INTERVAL_TIME) {
                if (mediaPlayer.isPlaying()) {
                    pauseVideo();
                    cbPlay.setChecked(true);
                } else {
                    resumeVideo();
                    cbPlay.setChecked(false);
                }
            } else {
                if (isShowView) {
                    rlTopBg.setVisibility(View.VISIBLE);
                    llBottomBg.setVisibility(View.VISIBLE);
                    isShowView = false;
                } else {
                    rlTopBg.setVisibility(View.GONE);
                    llBottomBg.setVisibility(View.GONE);
                    isShowView = true;
                }
            }
            lastClickTime = currentTime;
        });
        playVideo();


    }

    /**
     * ***************************** Listener ***************************
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Tracker.onStopTrackingTouch(seekBar);
            Blog.d(TAG, "onStopTrackingTouch progress=" + seekBar.getProgress());
            // The seek is applied only while playing. When paused, the bar moves but the player
            // keeps its position.
            int progress = seekBar.getProgress();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(progress);
                tvCurTime.setText(TimeUtil.getVideoDuration(mediaPlayer.getCurrentPosition()));
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Tracker.onCheckedChanged(buttonView, isChecked);
           Blog.d(TAG, "onCheckedChanged isChecked=" + isChecked);
            // Checked means paused. Unchecking resumes playback and hides the play icon.
            if (isChecked) {
                if (playState != PLAY_STATE_STOP) {
                    pauseVideo();
                }
                imgPlay.setVisibility(View.VISIBLE);
            } else {
                resumeVideo();
                imgPlay.setVisibility(View.GONE);
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker.onClick(v);
            // Only the cancel button is given this listener, and it closes the screen.
            if (v.getId() == R.id.message_item_video_cancel) {
                finish();
            }
        }
    };

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only the first creation starts playback; surfaceDestroyed clears the flag, so a
        // recreated surface plays again.
        if (!isSurfaceCreated) {
           Blog.d(TAG, "surfaceCreated isSurfaceCreated==true");
            isSurfaceCreated = true;
            play();
        }
    }

    @Override
    public Integer getTitleBarBackgroundColor(Context context) {
        return Color.BLACK;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
       Blog.d(TAG, "surfaceDestroyed");
        isSurfaceCreated = false;
        if (mediaPlayer != null) {
            // Keeps the position at the moment the surface goes away so the prepared listener can
            // restore it later.
            destroyPosition = mediaPlayer.getCurrentPosition();
           Blog.d(TAG, "destroyPosition=" + destroyPosition);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes the surface again for the new screen dimensions, for example after a rotation.
        initVideoSize();
    }

    /**
     * ********************************* 更新Runnable **********************************
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends on the first tick that finds the player missing or not playing, and
            // resumeVideo or onPrepared restarts it.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                playState = PLAY_STATE_PLAYING;
                videoLength = mediaPlayer.getDuration();
                long currentPosition = mediaPlayer.getCurrentPosition();
                // The total time is written once, while the label is still empty, with a leading
                // slash before the formatted duration.
                if (TextUtils.isEmpty(tvTotalTime.getText())) {
                    tvTotalTime.setText(String.format("/%s", TimeUtil.getVideoDuration(videoLength)));
                }
                tvCurTime.setText(TimeUtil.getVideoDuration(currentPosition));
                // The seek bar's max is the duration, so the raw position in milliseconds works
                // directly as progress.
                sbVideo.setProgress(mediaPlayer.getCurrentPosition());
                handlerTimes.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public boolean isDestroyedCompatible() {
        // Delegates to Activity.isDestroyed.
        return isDestroyedCompatible17();
    }

    private boolean isDestroyedCompatible17() {
        return super.isDestroyed();
    }


    @Subscribe
    public void onAVCallReceive(AVCallReceiveEvent event) {
        // The call events can arrive after onDestroy has released the player and set it to null,
        // so each handler checks the player first. An incoming call mutes both channels, and the
        // end of the call restores full volume.
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setVolume(0f, 0f);
    }

    @Subscribe
    public void onAVCallEnd(AVCallEndEvent event) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setVolume(1f, 1f);
    }
}
