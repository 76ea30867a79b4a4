/*
 * Menu action that sends picked images and videos to the current session. Images go through
 * SendImageHelper.SendImageTask, whose callback builds an image message from the file it produces.
 * Videos are probed with MediaPlayer for duration and size and then sent directly. Both store the
 * local path in the message extension through MessageHelper before sending through the container.
 */
package com.netease.nim.uikit.business.session.actions;

import android.media.MediaPlayer;
import android.net.Uri;

import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.SendImageHelper;
import com.netease.nim.uikit.common.media.model.GLImage;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

/**
 * 发图片、视频：图片先经 SendImageHelper 处理（非原图压缩）再发。
 */
public class ImageAction extends PickImageAction {

    public ImageAction() {
        super(R.drawable.message_icon_dialogue_shot, R.string.input_panel_take, true);
    }

    @Override
    protected void onPicked(File file, boolean isOriginal) {
        // The image message is built in the task's callback, from the file the task returns and
        // not from the picked file.
        new SendImageHelper.SendImageTask(getActivity(), isOriginal, file.getAbsolutePath(), (result, isOrig) -> {
            // A null or missing result file ends the send silently, and nothing reaches the panel.
            if (result == null || !result.exists()) {
                return;
            }
            IMMessage message = MessageBuilder.createImageMessage(getAccount(), getSessionType(), result, result.getName());
            MessageHelper.saveLocalPathToExtension(message, result.getAbsolutePath());
            sendMessageAndAddToPanel(message);
        }).execute();
    }

    @Override
    protected void onVideoPicked(File file) {
        // These zeros stay if MediaPlayer cannot open the file, when create returns null, or
        // throws, so the video is still sent, with zero duration, width and height.
        long duration = 0;
        int width = 0;
        int height = 0;
        try {
            MediaPlayer player = MediaPlayer.create(getActivity(), Uri.fromFile(file));
            if (player != null) {
                duration = player.getDuration();
                width = player.getVideoWidth();
                height = player.getVideoHeight();
                // The player is created only to read metadata and is released at once.
                player.release();
            }
        } catch (Exception ignored) {
        }
        IMMessage message = MessageBuilder.createVideoMessage(getAccount(), getSessionType(), file, duration, width, height, file.getName());
        MessageHelper.saveLocalPathToExtension(message, file.getAbsolutePath());
        sendMessageAndAddToPanel(message);
    }

    /** 选图页里选中的是本地视频 */
    public void onGetLocalVideoResult(GLImage video, boolean isOriginal) {
        // A null video or a video without a path is ignored, and nothing is sent.
        if (video != null && video.getPath() != null) {
            onVideoPicked(new File(video.getPath()));
        }
    }
}
