/*
 * Input-panel action for capturing a photo and sending it as an image message, and for turning a
 * captured video result into a video message. A click is blocked with a notice when a call or a
 * note recording is in progress, or when a teacher may not message the peer in a one-to-one chat.
 * Otherwise, a bottom sheet offers picture capture. Request code 4 goes to the inherited
 * onPickImageActivityResult, and onPicked sends the file through sendImageMessage. Request code 1
 * goes to a lazily built VideoMessageHelper, whose listener reads the video's metadata and sends a
 * video message.
 */
package com.netease.nim.uikit.business.session.actions;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;

import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.utils.AINoteHelper;
import com.ixtavan.tata.message.utils.AVCallHelper;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.session.helper.PrivateChatPermissionManager;
import com.netease.nim.uikit.business.session.helper.VideoMessageHelper;
import com.netease.nim.uikit.common.media.imagepicker.ImagePickerLauncher;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import utils.DefaultUtils;

/**
 * 视频、拍照
 */
public class CaptureAction extends PickImageAction {
    /**
     * Built on first use by videoHelper; transient keeps it out of any serialization of the
     * action.
     */
    protected transient VideoMessageHelper videoMessageHelper;
    private ActivityResultLauncher<Intent> captureImageLauncher;
    private ActivityResultLauncher<Intent> captureVideoLauncher;

    public CaptureAction() {
        super(R.drawable.message_icon_dialogue_shot, R.string.input_panel_take, true);
    }

    /**
     * These launchers are handed to the image picker; with the no-argument constructor
     * captureImageLauncher stays null.
     */
    public CaptureAction(ActivityResultLauncher<Intent> pickIntentImageLauncher, ActivityResultLauncher<Intent> pickIntentVideoLauncher) {
        super(R.drawable.message_icon_dialogue_shot, R.string.input_panel_take, true);
        this.captureImageLauncher = pickIntentImageLauncher;
        this.captureVideoLauncher = pickIntentVideoLauncher;
    }

    @Override
    public void onClick() {
        // Checks run in order (call, recording, private-chat permission) and only the first match
        // is reported.
        if (AVCallHelper.getInstance().isInAVCalling()) {
            DialogUtils.INSTANCE.showAlertDialog(getActivity(), v -> {
                Tracker.onClick(v);
            }, getActivity().getString(R.string.common_in_av_calling_cannot_use), true);
        } else if (AINoteHelper.isRecording()) {
            AINoteHelper.showRecordingTip();
        } else if (DefaultUtils.INSTANCE.isTeacher() && getContainer() != null
                && getContainer().sessionType == SessionTypeEnum.P2P
                && !PrivateChatPermissionManager.getInstance().canSendMessage(getAccount())) {
            CommonUtilKt.showTextToast(PrivateChatPermissionManager.getInstance().getDenyMessage(getAccount()), false);
        } else {

            // LinkedHashMap keeps insertion order, so sheet entries appear in the order they are
            // put; only the picture entry is added.
            LinkedHashMap<String, View.OnClickListener> commonActionMap = new LinkedHashMap<>();

            commonActionMap.put(NimUIKit.getContext().getString(R.string.message_capture_picture),
                    v -> {
                        Tracker.onClick(v);
                        ImagePickerLauncher.takePhotoForResultApi(getActivity(), getCaptureImageRequestCode(), captureImageLauncher);
                    }
            );

            DialogUtils.showCommonBottomDialog(getActivity(), commonActionMap);
        }
    }

    /**
     * The raw codes 4 and 1 are the ones onActivityResult compares against.
     */
    public int getCaptureImageRequestCode() {
        return makeRequestCode(4);
    }

    public int getCaptureVideoRequestCode() {
        return makeRequestCode(1);
    }

    private void initVideoMessageHelper() {
        videoMessageHelper = new VideoMessageHelper(getActivity(), new VideoMessageHelper.VideoMessageHelperListener() {
            @Override
            public void onVideoPicked(File file) {
                // If the player cannot be created, duration, width and height are all sent as 0.
                // The player is released as soon as its metadata has been read.
                MediaPlayer mediaPlayer = getVideoMediaPlayer(file);
                long duration = mediaPlayer == null ? 0 : mediaPlayer.getDuration();
                int height = mediaPlayer == null ? 0 : mediaPlayer.getVideoHeight();
                int width = mediaPlayer == null ? 0 : mediaPlayer.getVideoWidth();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                IMMessage message = MessageBuilder.createVideoMessage(getAccount(), getSessionType(), file, duration, width, height, file.getName());
                // The file's local path is stored in the message extension before the message is
                // sent.
                MessageHelper.saveLocalPathToExtension(message, file.getAbsolutePath());
                sendMessageAndAddToPanel(message);
            }
        });
    }

    /**
     * Exceptions from MediaPlayer.create are printed and turned into null, so the caller falls
     * back to zero metadata.
     */
    private MediaPlayer getVideoMediaPlayer(File file) {
        try {
            return MediaPlayer.create(getActivity(), Uri.fromFile(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private VideoMessageHelper videoHelper() {
        if (videoMessageHelper == null) {
            initVideoMessageHelper();
        }

        return videoMessageHelper;
    }

    @Override
    protected void onPicked(File file, boolean isOriginal) {
        sendImageMessage(file);
    }

    protected void sendImageMessage(File file) {
        IMMessage message;

        // Chat-room sessions use the chat-room builder, which takes no session type; every other
        // session uses the generic builder with getSessionType.
        if (getContainer() != null && getContainer().sessionType == SessionTypeEnum.ChatRoom) {
            message = ChatRoomMessageBuilder.createChatRoomImageMessage(getAccount(), file, file.getName());
        } else {
            message = MessageBuilder.createImageMessage(getAccount(), getSessionType(), file, file.getName());
        }

        MessageHelper.saveLocalPathToExtension(message, file.getAbsolutePath());
        sendMessageAndAddToPanel(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than 1 and 4 are ignored.
        if (requestCode == 1) {
            videoHelper().onCaptureVideoResult(data);
        } else if (requestCode == 4) {
            onPickImageActivityResult(requestCode, data);
        }
    }
}
