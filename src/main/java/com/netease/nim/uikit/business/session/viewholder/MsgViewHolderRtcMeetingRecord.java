/*
 * Shows a meeting recording as a card with the recording name, the meeting topic and the recording
 * time, and tapping it opens WatchVideoActivity to play the recording. inflateContentView finds
 * the views and sets isPadding, which controls both the card margins and the bubble backgrounds.
 * bindContentView caches the attachment, and onItemClick uses it to build a temporary video
 * message. The activity receives both that temporary message and the real chat message.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.session.extension.RtcMeetingRecordAttachment;
import com.netease.nim.uikit.business.session.activity.WatchVideoActivity;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public class MsgViewHolderRtcMeetingRecord extends MsgViewHolderBase {

    private RtcMeetingRecordAttachment attachment;


    protected TextView titleTv;
    protected TextView summaryTopTv;
    protected TextView summaryBottomTv;
    protected TextView sourceDesc;
    protected ImageView sourceIcon;
    /**
     * True when the message is not a thread message, or when it is a thread message that has
     * quick-comment data; when it is false the margins are zero and both background methods return
     * 0.
     */
    protected boolean isPadding = false;


    public MsgViewHolderRtcMeetingRecord(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }


    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_meeting_record;
    }

    @Override
    public void inflateContentView() {
        titleTv = (TextView) view.findViewById(R.id.message_item_link_title);
        summaryTopTv = (TextView) view.findViewById(R.id.message_item_link_summary_top);
        summaryBottomTv = (TextView) view.findViewById(R.id.message_item_link_summary_bottom);
        sourceIcon = (ImageView) view.findViewById(R.id.message_item_link_source_icon);
        sourceDesc = (TextView) view.findViewById(R.id.message_item_link_source_desc);
        // Computed once at inflation and read later by leftBackground and rightBackground.
        isPadding = !this.message.isThread() || MessageHelper.isHasQuickCommentData(this.message);
        // The cast assumes a LinearLayout parent; when there are no layout params, the margins are
        // not touched.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contentContainer.getLayoutParams();
        if (layoutParams != null) {
            if (isPadding) {
                int magin = ScreenUtil.dip2px(12);
                layoutParams.setMargins(magin, magin, magin, magin);
            } else {
                layoutParams.setMargins(0, 0, 0, 0);
            }
        }
        contentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
    }

    @Override
    public void bindContentView() {
        attachment = (RtcMeetingRecordAttachment) this.message.getAttachment();
        titleTv.setText(attachment.getRecordName());
        summaryTopTv.setText(String.format("会议主题：%s", attachment.getMeetingName()));
        // The attachment's time is formatted as a full date-time string with
        // TimeUtil.getTimeFullString.
        summaryBottomTv.setText(String.format("录制时间：%s", TimeUtil.getTimeFullString(attachment.getTime())));
        sourceIcon.setImageResource(R.drawable.common_icon_not_answer_small);
        sourceDesc.setText("灵犀会议");

    }

    @Override
    public void onItemClick() {
        // Uses the attachment cached by bindContentView, so the holder must be bound before a
        // click.
        WatchVideoActivity.start(context, createTemporaryVideoMessage(), message);
    }

    /**
     * Builds a video message with an empty session id, P2P type, an empty file and zero duration,
     * width and height, then swaps in a VideoAttachment that carries only the recording URL. In
     * this class it is only handed to WatchVideoActivity.
     */
    private IMMessage createTemporaryVideoMessage() {
        VideoAttachment videoAttachment = new VideoAttachment();
        videoAttachment.setUrl(attachment.getUrl());

        // This local variable hides the message field inside this method only.
        IMMessage message = MessageBuilder.createVideoMessage("", SessionTypeEnum.P2P, new File(""), 0, 0, 0, "");
        message.setAttachment(videoAttachment);
        return message;
    }

    @Override
    protected int leftBackground() {
        // With no margins the card gets background 0 instead of the configured left bubble.
        if (isPadding) {
            return NimUIKitImpl.getOptions().getMsgLeftCommonBg();
        } else {
            return 0;
        }
    }

    @Override
    protected int rightBackground() {
        if (isPadding) {
            return NimUIKitImpl.getOptions().getMsgRightCommonBg();

        } else {
            return 0;
        }
    }
}
