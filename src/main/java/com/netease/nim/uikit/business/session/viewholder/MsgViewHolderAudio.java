/*
 * Renders a voice message row inside the shell that the base class builds. Binding shows the
 * duration, rounded to whole seconds, and a red unread dot. Tapping the row toggles playback
 * through the shared audio controller. The first successful play of a received message marks it
 * read, both locally and through the message service.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 语音消息：显示时长与未读红点，点击播放；文件还没下载时先下载。
 */
public class MsgViewHolderAudio extends MsgViewHolderBase {

    private TextView durationLabel;
    private View unreadIndicator;

    public MsgViewHolderAudio(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_audio;
    }

    @Override
    public void inflateContentView() {
        durationLabel = findViewById(R.id.message_item_audio_duration);
        unreadIndicator = findViewById(R.id.message_item_audio_unread_indicator);
    }

    @Override
    public void bindContentView() {
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        // The attachment duration is in milliseconds. Adding 500 before dividing rounds to the
        // nearest second, and the floor of 1 keeps very short clips from showing 0. For example,
        // 1499 gives 1, 1500 gives 2, and 300 gives 0, which is raised to 1.
        long seconds = Math.max(1, (attachment.getDuration() + 500) / 1000);
        durationLabel.setText(seconds + "\"");
        // Sent messages never show the dot. A received message shows it until its status becomes
        // read, which onItemClick sets after a successful play.
        boolean unread = isReceivedMessage() && message.getStatus() != MsgStatusEnum.read;
        unreadIndicator.setVisibility(unread ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClick() {
        MessageAudioControl control = MessageAudioControl.getInstance(context);
        // Tapping the message that is already playing acts as a stop button, so a second tap on
        // the same row halts playback instead of restarting it.
        if (message.isTheSame(control.getPlayingAudio())) {
            control.stopAudio();
            return;
        }
        // A false return from the controller is treated as "no playable file yet", so the tap
        // turns into a download request instead of playback.
        if (!control.startPlayAudio(message, null)) {
            // Skipping the request while a transfer is in progress stops repeated taps from
            // queueing duplicate downloads. The user has to tap again once the download finishes.
            if (message.getAttachStatus() != AttachStatusEnum.transferring) {
                NIMClient.getService(MsgService.class).downloadAttachment(message, false);
            }
            return;
        }
        // Marking read happens only after playback actually started. The status is set on the
        // message, persisted through the service, and the dot is hidden directly, because
        // bindContentView is not re-run here.
        if (isReceivedMessage() && message.getStatus() != MsgStatusEnum.read) {
            message.setStatus(MsgStatusEnum.read);
            NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
            unreadIndicator.setVisibility(View.GONE);
        }
    }
}
