package com.netease.nim.uikit.business.session.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;

/**
 * 拍视频发送：recordVideo 打开系统相机录像，onCaptureVideoResult 取回文件并交给监听者。
 */
public class VideoMessageHelper {

    public interface VideoMessageHelperListener {
        void onVideoPicked(File file);
    }

    private final Activity activity;
    private final VideoMessageHelperListener listener;
    private String videoFileName;

    public VideoMessageHelper(Activity activity, VideoMessageHelperListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * @param index             调用方的操作序号（不影响录制）
     * @param requestCode       结果回到 onActivityResult 时的请求码
     * @param maxRecordDuration 最长录制秒数，0 表示不限
     */
    public void recordVideo(int index, int requestCode, int maxRecordDuration) {
        videoFileName = "video_" + System.currentTimeMillis() + ".mp4";
        VideoRecordHelper.INSTANCE.startRecordVideo(activity, videoFileName, maxRecordDuration, requestCode);
    }

    public void onCaptureVideoResult(Intent data) {
        if (TextUtils.isEmpty(videoFileName)) {
            return;
        }
        String path = VideoRecordHelper.INSTANCE.getVideoFilePathFormIntent(videoFileName);
        videoFileName = null;
        if (!TextUtils.isEmpty(path) && listener != null) {
            listener.onVideoPicked(new File(path));
        }
    }
}
