/*
 * Shows a shared calendar schedule as a card with the subject, the time and an optional
 * meeting-room line, and tapping it opens the schedule's detail page. inflateContentView finds the
 * views and sets isPadding, which controls the margins and the bubble backgrounds. bindContentView
 * caches the attachment, and onItemClick reads the schedule id from it, so a click relies on an
 * earlier bind.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.session.CalendarScheduleHelper;
import com.netease.nim.demo.session.extension.ScheduleAttachment;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;

public class MsgViewHolderSchedule extends MsgViewHolderBase {

    private ScheduleAttachment attachment;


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


    public MsgViewHolderSchedule(BaseMultiItemFetchLoadAdapter adapter) {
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
        isPadding = !this.message.isThread() || MessageHelper.isHasQuickCommentData(this.message);
        // The cast assumes a LinearLayout parent; when there are no layout params, the margins are
        // skipped.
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
        attachment = (ScheduleAttachment) this.message.getAttachment();
        titleTv.setText(attachment.getSubject());
        // The schedule time is put into the template as given, with no formatting.
        summaryTopTv.setText(String.format("时间：%s", attachment.getScheduleTime()));
        // TextUtils.isEmpty also covers null, so a missing room name hides the row. VISIBLE is set
        // explicitly because a recycled view may still be GONE from an earlier bind.
        if (!TextUtils.isEmpty(attachment.getMeetingRoomName())) {
            summaryBottomTv.setVisibility(View.VISIBLE);
            summaryBottomTv.setText(String.format("会议室：%s", attachment.getMeetingRoomName()));
        } else {
            summaryBottomTv.setVisibility(View.GONE);
        }
        sourceIcon.setImageResource(R.drawable.message_item_calendar);
        sourceDesc.setText("灵犀日历");

    }

    @Override
    public void onItemClick() {
        String id = attachment.getScheduleId();
        // Opens the schedule detail by id and passes the fixed source tag "shareMsg".
        CalendarScheduleHelper.gotoScheduleDetailById(context, id, "shareMsg");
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
