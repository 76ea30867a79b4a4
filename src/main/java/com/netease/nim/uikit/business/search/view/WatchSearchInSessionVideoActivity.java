/*
 * Plays a chat video found by in-session search in full screen and lets the user save it to the
 * gallery. Playback is driven by the surface: surfaceCreated calls play, which picks either a
 * local copy whose MD5 checks out or a caching-proxy URL. playVideo then prepares the MediaPlayer
 * asynchronously, and the prepared listener starts it, fits the SurfaceView and starts a
 * one-second timer that updates the seek bar and time label. The play CheckBox, the big play icon
 * and double taps on the video all go through pauseVideo and resumeVideo, sharing the playState
 * and isComplete flags. Saving starts from a share-menu callback that asks for storage permission,
 * downloads the file resumably with progress, then copies it to the gallery.
 */
package com.netease.nim.uikit.business.search.view;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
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
import com.ixtavan.tata.common.rx.RetryWithFunction;
import com.ixtavan.tata.common.share.ShareDialogFragment;
import com.ixtavan.tata.common.utils.DownloadUtil;
import com.ixtavan.tata.common.utils.PermissionsHelper;
import com.ixtavan.tata.common.view.CircleProgressView;
import com.ixtavan.tata.library.base.BaseActivity;
import com.ixtavan.tata.library.config.AppConfig;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.MD5;
import com.ixtavan.tata.library.utils.MediaType;
import com.ixtavan.tata.library.utils.SaveMediaUtils;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.utils.AVCallHelper;
import com.bytedance.applog.tracker.Tracker;
import com.danikula.videocache.HttpProxyCacheServer;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.search.data.ChattingMedia;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.share.ShareInterfaceUtils;
import com.netease.nim.uikit.common.util.share.ShareVideoDownload;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;

public class WatchSearchInSessionVideoActivity extends BaseActivity implements SurfaceHolder.Callback {
    public final static String INTENT_EXTRA_DATA = "EXTRA_DATA";
    public final static String INTENT_EXTRA_MENU = "EXTRA_MENU";
    private final static String TAG = "WatchSearchInSessionVideoActivity";
    private boolean destroyed = false; // 该activity是否处于已被销毁的状态
    // views
    private SurfaceView surfaceView;
    private ImageView imgCancel;
    private CircleProgressView downloadProgressView;
    private ProgressBar progressBar;
    private ImageView imgPlay;
    private CheckBox cbPlay;
    private TextView tvCurTime;
    private TextView tvTotalTime;
    private SeekBar sbVideo;
    private RelativeLayout rlAll;
    private LinearLayout llBottomBg;
    private RelativeLayout rlTopBg;
    // data
    private ChattingMedia chattingImage;
    private SurfaceHolder surfaceHolder;
    private boolean downloading;
    private Handler handlerTimes = new Handler();
    private boolean isShowView = false;
    private static long lastClickTime;
    private static final long CLICK_INTERVAL_TIME = 300L;
    private Disposable downloadDisposable;
    private MediaPlayer mediaPlayer;
    private boolean isSurfaceCreated = false; // 该SurfaceView是否已生成
    private boolean isComplete = false;
    private int destroyPosition = 0; // 历次销毁时保存的进度值
    protected long videoLength = 0;
    protected String videoFilePath;
    private String sessionId;
    private int sessionType;


    private static final int PLAY_STATE_PLAYING = 1;
    private static final int PLAY_STATE_STOP = 2;
    private static final int PLAY_STATE_PAUSE = 3;
    private int playState = PLAY_STATE_STOP;
    private HttpProxyCacheServer videoCache = AppConfig.INSTANCE.getProxy();
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Packs the media item and session details under the keys parseIntent reads back. The item
     * goes in as a Serializable, so ChattingMedia must stay serializable.
     */
    public static void start(Context context, ChattingMedia item, String sessionId, int sessionType) {
        Intent intent = new Intent();
        intent.putExtra(INTENT_EXTRA_DATA, item);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("sessionType", sessionType);
        intent.setClass(context, WatchSearchInSessionVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // parseIntent must run before findViews, because findViews reads chattingImage's duration
        // for the total-time label.
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        parseIntent();
        findViews();
        initListener();

        Blog.d(TAG, "onCreate");
    }

    private void initListener() {
        imgCancel.setOnClickListener(clickListener);
        cbPlay.setOnCheckedChangeListener(checkedListener);
        sbVideo.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Registers a callback through the ShareInterfaceUtils singleton, so the share menu's
        // download action reaches this activity's downloadVideo.
        ShareInterfaceUtils.getInstance().setVideoDownload(new VideoDownloadCallback(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        Blog.d(TAG, "onResume isSurfaceCreated==" + isSurfaceCreated);
        // The player is created here, not in onCreate, and rebuilt whenever stopMediaPlayer has
        // nulled it. If the surface already exists, playback starts at once; otherwise
        // surfaceCreated starts it later.
        if (mediaPlayer == null) {
            Blog.d(TAG, "onResume mediaPlayer==null");
            mediaPlayer = new MediaPlayer();
            if (isSurfaceCreated) {
                Blog.d(TAG, "onResume isSurfaceCreated==true");
                play();
            }
        } else {
            Blog.d(TAG, "onResume mediaPlayer ！=null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Blog.d(TAG, "onPause");
        // Checking the box fires checkedListener, which pauses unless playState is STOP and shows
        // the big play icon. The player itself is kept, so onResume finds it non-null and does not
        // rebuild it.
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

        // The player is released and any running download is disposed before the rest of the
        // teardown. The download callbacks also check isDestroyedCompatible, so late emissions are
        // dropped.
        stopMediaPlayer();
        stopDownload();
        destroyed = true;
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        chattingImage = (ChattingMedia) intent.getSerializableExtra(INTENT_EXTRA_DATA);
        sessionId = intent.getStringExtra("sessionId");
        // A missing sessionType falls back to 0, which is later passed to
        // SessionTypeEnum.typeOfValue.
        sessionType = intent.getIntExtra("sessionType", 0);
    }

    private void findViews() {
        surfaceView = findViewById(R.id.videoView);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The activity is the surface callback, so surfaceCreated and surfaceDestroyed drive the
        // start and restore of playback.
        surfaceHolder.addCallback(this);

        imgCancel = findViewById(R.id.message_item_video_cancel);
        imgPlay = findViewById(R.id.message_video_play_icon);
        cbPlay = findViewById(R.id.message_item_video_play);
        tvCurTime = findViewById(R.id.message_item_video_play_time);
        tvTotalTime = findViewById(R.id.message_item_video_total_time);
        sbVideo = findViewById(R.id.message_item_video_progress);
        rlAll = findViewById(R.id.rlSur);
        rlTopBg = findViewById(R.id.top_bg_rl);
        llBottomBg = findViewById(R.id.message_item_video_operation);
        progressBar = findViewById(R.id.message_loading);
        downloadProgressView = findViewById(R.id.message_progress_download);
        // The total duration comes from the message metadata, so it shows before the player has
        // prepared.
        tvTotalTime.setText(String.format("/%s", TimeUtil.getVideoDuration(chattingImage.getDuration())));
        rlAll.setOnLongClickListener(v -> {
            showWatchVideoAction();
            return true;
        });

        // Unchecking the box already triggers resumeVideo through checkedListener. The explicit
        // resumeVideo that follows then returns early because the player is playing.
        imgPlay.setOnClickListener(v -> {
            Tracker.onClick(v);
            imgPlay.setVisibility(View.GONE);
            cbPlay.setChecked(false);
            rlTopBg.setVisibility(View.VISIBLE);
            llBottomBg.setVisibility(View.VISIBLE);
            isShowView = false;
            resumeVideo();
        });
    }

    private void showWatchVideoAction() {
        // The long press does nothing until the proxy has cached the whole URL. After that, the
        // message is looked up locally and on the server.
        if (videoCache.isCached(chattingImage.getFileUrl())) {
            MessageHelper.queryOneMessageFromLocalAndServer(chattingImage.getIdClient(), sessionId, SessionTypeEnum.typeOfValue(sessionType), chattingImage.getSessionTime(), iMMessage -> {
                // A null message is treated as revoked, and a toast is shown instead of the share
                // dialog.
                if (iMMessage == null) {
                    ToastUtils.showToast(NimUIKit.getContext().getString(R.string.this_message_has_been_revoke));
                } else {
                    ShareDialogFragment.newInstance(iMMessage, sessionId, sessionType, chattingImage.getIdClient(), chattingImage.getSessionTime())
                            .show(getSupportFragmentManager(), ShareDialogFragment.TAG);
                }
            });
        }
    }

    /**
     * Fits the SurfaceView to the screen at the video's aspect ratio and centres it with equal
     * margins. It returns early if there is no player or the video size is not yet known (zero or
     * negative).
     */
    private void initVideoSize() {
        if (mediaPlayer == null) {
            return;
        }
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();
        if (videoWidth <= 0 || videoHeight <= 0) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // Comparing screenW/screenH with videoW/videoH by cross-multiplying avoids floating point.
        // The long casts keep the products from overflowing int. Example: a 1080x1920 screen and a
        // 720x1920 video give 2,073,600 > 1,382,400, so the height is fitted: newWidth = 720,
        // margin = 180 on each side.
        if ((long) screenWidth * videoHeight > (long) videoWidth * screenHeight) {//用高度适配屏幕
            int newWidth = videoWidth * screenHeight / videoHeight;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(newWidth, screenHeight);
            int margin = (screenWidth - newWidth) / 2;
            params.setMargins(margin, 0, margin, 0);
            surfaceView.setLayoutParams(params);
        } else {//用宽度适配屏幕
            // Example: a 1080x1920 screen and a 1920x1080 video give newHeight = 1080*1080/1920 =
            // 607, margin = (1920-607)/2 = 656 top and bottom.
            int newHeight = screenWidth * videoHeight / videoWidth;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, newHeight);
            int margin = (screenHeight - newHeight) / 2;
            params.setMargins(0, margin, 0, margin);
            if (newHeight > screenHeight && videoHeight / videoWidth > 0) {
                int newWidth = videoWidth * screenHeight / videoHeight;
                params = new RelativeLayout.LayoutParams(newWidth, screenHeight);
                margin = (screenWidth - newWidth) / 2;
                params.setMargins(margin, 0, margin, 0);
            }
            surfaceView.setLayoutParams(params);
        }
    }

    private View.OnClickListener clickListener = v -> {
        Tracker.onClick(v);
        // The cancel icon is the only view using this listener; any other id is ignored.
        if (v.getId() == R.id.message_item_video_cancel) {
            finish();
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Tracker.onCheckedChanged(buttonView, isChecked);
            Blog.d(TAG, "onCheckedChanged isChecked=" + isChecked);
            // Checked means paused. A player in PLAY_STATE_STOP is not paused, so onCompletion can
            // check the box just to show the icon.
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

    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            Tracker.onStopTrackingTouch(seekBar);
            Blog.d(TAG, "onStopTrackingTouch progress=" + seekBar.getProgress());
            int progress = seekBar.getProgress();
            // The seek bar's range is milliseconds, because onPrepared sets its max to the
            // duration. A drag is applied only while the player is playing.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.seekTo(progress);
                tvCurTime.setText(TimeUtil.getVideoDuration(mediaPlayer.getCurrentPosition()));
            }
        }
    };

    /**
     * A file that exists locally but whose MD5 differs from the expected value counts as not
     * downloaded. The caller then fetches it again, or plays the proxy URL instead.
     */
    private boolean isVideoHasDownloaded(String path, String md5) {
        if (!MessageHelper.isVideoDownLoaded(path)) {
            return false;
        }
        String filePath = MessageHelper.getVideoReadPath(path);
        String newMd5 = MD5.getFileMD5(new File(filePath));
        return TextUtils.equals(newMd5, md5);
    }

    /**
     * 下载视频
     */
    private void downloadVideo(String url) {
        Blog.d(TAG, "downloadVideo");
        // An already verified local copy is copied to the gallery at once, with no network use.
        if (isVideoHasDownloaded(url, chattingImage.getFileMd5())) {
            saveVideo();
            return;
        }

        // The downloading flag blocks a second request while one is running. onDownloadSuccess and
        // onDownloadFailed clear it.
        if (downloading) {  // 正在下载
            ToastUtils.showToast(this, R.string.download_video);
            return;
        }

        onDownloadStart();
        String filePath = MessageHelper.getVideoWritePath(url);

        // The target file is created up front so the resumable download has a file to write into.
        if (!AttachmentStore.isFileExist(filePath)) {
            AttachmentStore.create(filePath);
        }

        // Work runs on the io scheduler and results come back on the main thread. Failures are
        // retried according to RetryWithFunction(20) before onError is reached.
        downloadDisposable = DownloadUtil.INSTANCE.downloadFileResumable(url, filePath)
                .retryWhen(new RetryWithFunction(20))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(progress -> {
                    // Every callback first checks whether the activity is destroyed, so no view is
                    // touched after onDestroy.
                    if (isDestroyedCompatible()) {
                        Blog.v(TAG, "activity destroy");
                        return;
                    }
                    setDownloadProgress(progress);
                }, throwable -> {
                    throwable.printStackTrace();
                    Blog.e(TAG, "downloadVideo error: " + throwable.getMessage());
                    if (isDestroyedCompatible()) {
                        Blog.d(TAG, "activity destroy");
                        return;
                    }
                    onDownloadFailed();
                }, () -> {
                    Blog.d(TAG, "下载完成");
                    if (isDestroyedCompatible()) {
                        Blog.d(TAG, "activity destroy");
                        return;
                    }
                    // After saving, onDownloadSuccess resets the player and prepares it again from
                    // the now verified local file.
                    saveVideo();
                    onDownloadSuccess();
                });

        // Set after subscribing; the subscription itself starts the download, so later requests
        // see the flag.
        downloading = true;
    }

    private void onDownloadStart() {
        setDownloadProgress(0);
        progressBar.setVisibility(View.GONE);
        downloadProgressView.setVisibility(View.VISIBLE);
    }

    private void setDownloadProgress(int progress) {
        // Posted to the UI thread so calls from any thread can update the view.
        runOnUiThread(() -> downloadProgressView.setProgress(progress));
    }

    /**
     * 保存视频
     */
    public void saveVideo() {
        Blog.d(TAG, "saveVideo");
        // Reads from the same path that isVideoHasDownloaded verified.
        String fileName = MessageHelper.getVideoReadPath(chattingImage.getFileUrl());
        String type;
        if (TextUtils.isEmpty(chattingImage.getExtension())) {
            type = ".mp4";
        } else {
            type = "." + chattingImage.getExtension();
        }
        // The display name is the current time in milliseconds plus the extension. For example, an
        // extension of "mov" gives "<millis>.mov"; an empty extension gives ".mp4".
        String displayName = System.currentTimeMillis() + type;

        SaveMediaUtils.saveMediaToGallery(this, fileName, displayName, MediaType.VIDEO);
    }

    private void stopMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }

                // reset and release run whether or not the player was playing. The field is then
                // nulled so onResume builds a fresh player.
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
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // playState changes only when a pause really happens, so checkedListener's STOP check
            // stays accurate.
            playState = PLAY_STATE_PAUSE;
            Blog.d(TAG, "pauseVideo&&mediaPlayer != null && mediaPlayer.isPlaying()");
        }
    }

    protected void resumeVideo() {
        Blog.d(TAG, "resumeVideo");
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                return;
            }
            Blog.d(TAG, "resumeVideo: mediaPlayer not playing");

            // Starting again also reposts the timer, because timeRunnable stops rescheduling
            // itself when the player is not playing.
            mediaPlayer.start();
            playState = PLAY_STATE_PLAYING;
            handlerTimes.postDelayed(timeRunnable, 0);
        } else {
            Blog.d(TAG, "resumeVideo&& mediaPlayer==null");
        }
    }

    protected void playVideo() {
        Blog.d(TAG, "playVideo");
        if (mediaPlayer != null) {
            // A playing player is stopped and reset. An idle one is first bound to the surface,
            // which must exist; otherwise a toast is shown and nothing is prepared.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            } else {
                if (!isSurfaceCreated) {
                    ToastUtils.showToast(this, R.string.look_video_fail_try_again);
                    return;
                }
                mediaPlayer.setDisplay(surfaceHolder);
            }

            mediaPlayer.reset();
            // Starts muted during an audio/video call. onAVCallEnd restores the volume.
            if (AVCallHelper.getInstance().isInAVCalling()) {
                mediaPlayer.setVolume(0, 0);
            }
            try {
                // videoFilePath is either a local path or a proxy URL, as chosen in
                // onDownloadSuccess. A bad source shows a toast and leaves the player reset.
                mediaPlayer.setDataSource(videoFilePath);
            } catch (Exception e) {
                ToastUtils.showToast(this, R.string.look_video_fail_try_again);
                e.printStackTrace();
                return;
            }
            setMediaPlayerListener();
            // Preparation is asynchronous; playback, sizing and the timer all start in the
            // prepared listener set just above.
            mediaPlayer.prepareAsync();
            Blog.d(TAG, "playVideo: mediaPlayer != null");
        } else {
            Blog.d(TAG, "playVideo: mediaPlayer == null");
        }
    }

    private void setMediaPlayerListener() {
        mediaPlayer.setOnCompletionListener(mp -> {
            Blog.d(TAG, "onCompletion");
            // playState is set to STOP before the box is checked, so checkedListener shows the
            // play icon without calling pauseVideo.
            playState = PLAY_STATE_STOP;
            handlerTimes.removeCallbacks(timeRunnable);
            cbPlay.setChecked(true);
            rlTopBg.setVisibility(View.GONE);
            llBottomBg.setVisibility(View.GONE);
            isShowView = true;
            mediaPlayer.seekTo(0);
            imgPlay.setVisibility(View.VISIBLE);
            // isComplete stops later prepares, such as after returning from the background or
            // finishing a download, from starting playback on their own.
            isComplete = true;
        });

        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Blog.e(TAG, "onError: what=" + what);
            progressBar.setVisibility(View.GONE);
            ToastUtils.showToast(this, R.string.look_video_fail_try_again);
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        });

        mediaPlayer.setOnPreparedListener(mp -> {
            Blog.d(TAG, "onPrepare");
            progressBar.setVisibility(View.GONE);
            if (!isComplete) {
                mediaPlayer.start();
            }
            initVideoSize();
            handlerTimes.postDelayed(timeRunnable, 0);
            // The seek bar uses the same millisecond scale as getCurrentPosition, which the timer
            // and onStopTrackingTouch rely on.
            sbVideo.setMax(mediaPlayer.getDuration());
            sbVideo.setProgress(destroyPosition);
            Blog.d(TAG, "duration=" + mediaPlayer.getDuration() + ", Max=" + sbVideo.getMax());
            // A position saved by surfaceDestroyed is restored here. The video seeks there and
            // stays paused with the box checked, so coming back from the background does not
            // restart playback from the beginning.
            if (destroyPosition > 0) {
                mp.seekTo(destroyPosition);
                pauseVideo();
                cbPlay.setChecked(true);
            }
        });

        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> Blog.v(TAG, "onBufferUpdate: percent=" + percent));
    }

    private void play() {
        Blog.d(TAG, "play");
        // Shares onDownloadSuccess's path selection and player setup, so surface creation and a
        // finished download both prepare the player the same way.
        onDownloadSuccess();
    }

    private void onDownloadSuccess() {
        Blog.d(TAG, "onDownloadSuccess");
        downloading = false;
        downloadProgressView.setVisibility(View.GONE);

        // 视频已下载完成
        if (isVideoHasDownloaded(chattingImage.getFileUrl(), chattingImage.getFileMd5())) {
            videoFilePath = MessageHelper.getVideoReadPath(chattingImage.getFileUrl());
        } else {
            videoFilePath = chattingImage.getFileUrl();
            videoFilePath = videoCache.getProxyUrl(videoFilePath);
        }
        Blog.d(TAG, "onDownloadSuccess: videoFilePath=" + videoFilePath);
        rlAll.setOnClickListener(v -> {
            Tracker.onClick(v);
            long curClickTime = SystemClock.uptimeMillis();
            // Two taps less than 300 ms apart toggle playback; a slower tap toggles the top and
            // bottom bars. lastClickTime is static, so its value carries across instances of this
            // activity.
            if ((curClickTime - lastClickTime) < CLICK_INTERVAL_TIME) {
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
            lastClickTime = curClickTime;
        });
        playVideo();
    }

    private void onDownloadFailed() {
        downloading = false;
        downloadProgressView.setVisibility(View.GONE);
        ToastUtils.showToast(this, R.string.download_video_fail);
    }

    private void stopDownload() {
        // Only a download that is still running is disposed; a null or finished subscription is
        // skipped.
        if (downloadDisposable != null && !downloadDisposable.isDisposed()) {
            downloadDisposable.dispose();
        }
    }

    @Override
    public Integer getTitleBarBackgroundColor(Context context) {
        return Color.BLACK;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The flag makes sure repeated surfaceCreated calls without a surfaceDestroyed between
        // them start playback only once. If mediaPlayer is still null here, playVideo only logs,
        // and onResume starts playback once it has created the player.
        if (!isSurfaceCreated) {
            Blog.d(TAG, "surfaceCreated isSurfaceCreated==true");
            isSurfaceCreated = true;
            play();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Blog.d(TAG, "surfaceDestroyed");
        isSurfaceCreated = false;
        if (mediaPlayer != null) {
            // The position is saved while the player still exists; onPrepared seeks back to it
            // after the next surfaceCreated.
            destroyPosition = mediaPlayer.getCurrentPosition();
            Blog.d(TAG, "destroyPosition=" + destroyPosition);
        }
    }

    // timer
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends by itself when the player stops or pauses; resumeVideo and onPrepared
            // restart it.
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                return;
            }
            playState = PLAY_STATE_PLAYING;
            videoLength = mediaPlayer.getDuration();
            long curTime = mediaPlayer.getCurrentPosition();
            tvCurTime.setText(TimeUtil.getVideoDuration(curTime));

            sbVideo.setProgress(mediaPlayer.getCurrentPosition());
            // Reschedules itself every 1000 ms, so the label and seek bar update once a second
            // while playing.
            handlerTimes.postDelayed(this, 1000);
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Fits the surface again for the new screen size, for example after rotation.
        initVideoSize();
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_watch_video_activity;
    }

    private static final class VideoDownloadCallback extends ShareVideoDownload<WatchSearchInSessionVideoActivity> {

        public VideoDownloadCallback(WatchSearchInSessionVideoActivity activity) {
            super(activity);
        }

        @Override
        public void onDownloadVideo() {
            // getRef can return null, in which case the request is logged and dropped.
            WatchSearchInSessionVideoActivity activity = getRef();
            if (activity == null) {
                Blog.e(TAG, "VideoDownloadCallback activity == null");
                return;
            }

            PermissionsHelper.getInstance().requestPermission(
                    activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    isGranted -> {
                        // A null or false result means no permission was granted, and a toast is
                        // shown instead of downloading.
                        if (isGranted != null && isGranted) {
                            activity.downloadVideo(activity.chattingImage.getFileUrl());
                        } else {
                            CommonUtilKt.showToast("权限被禁止，无法保存视频");
                        }
                        // The callback must return a value, so null is returned.
                        return null;
                    }, null, null, null);
        }
    }

    @Override
    public boolean isDestroyedCompatible() {
        return isDestroyedCompatible17();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isDestroyedCompatible17() {
        // Delegates to Activity.isDestroyed, which the download callbacks use to ignore results
        // after teardown.
        return super.isDestroyed();
    }

    @Subscribe
    public void onAVCallReceive(AVCallReceiveEvent event) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setVolume(0, 0);
    }

    @Subscribe
    public void onAVCallEnd(AVCallEndEvent event) {
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.setVolume(1, 1);
    }
}
