/*
 * Renders a message about an audio or video call that did not connect as a card with a title, a
 * fixed summary, icons and a source label, and tapping it calls back. inflateContentView finds the
 * views, caches the attachment and sets the ispadding flag, which controls both the card margins
 * and the bubble backgrounds. bindContentView and onItemClick both read that cached attachment, so
 * inflateContentView must run before either of them. A tap passes an environment check, a network
 * check and an in-call check before startAVCall, which either dials the sender one-to-one or joins
 * the call's room.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavan.tata.common.enums.AVCallType;
import com.ixtavan.tata.common.manager.Hubble;
import com.ixtavan.tata.common.utils.CheckUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.NetUtil;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.utils.AVCallHelper;
import com.netease.nim.demo.session.extension.RtcCallNotAvailableAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.Collections;

public class MsgViewHolderRtcCallNotAvailable extends MsgViewHolderBase {

    private static final String TAG = "MsgViewHolderRtcCallNot";
    /**
     * Taken from the message in inflateContentView rather than in bindContentView, so it belongs
     * to the message the view was inflated for.
     */
    private RtcCallNotAvailableAttachment attachment;

    private TextView titleTv;
    private TextView summaryTv;
    private TextView sourceDesc;
    private ImageView icon;
    private ImageView sourceIcon;


    public MsgViewHolderRtcCallNotAvailable(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_link;
    }

    /**
     * True when the message is not a thread message, or when it is a thread message that has
     * quick-comment data; a thread message with no quick comments gets false, which means zero
     * margins and a background of 0.
     */
    private boolean ispadding = false;
    @Override
    public void inflateContentView() {
        titleTv = (TextView) view.findViewById(R.id.message_item_link_title);
        summaryTv = (TextView) view.findViewById(R.id.message_item_link_summary);
        icon = (ImageView) view.findViewById(R.id.message_item_link_icon);
        sourceIcon = (ImageView) view.findViewById(R.id.message_item_link_source_icon);
        sourceDesc = (TextView) view.findViewById(R.id.message_item_link_source_desc);
        attachment = (RtcCallNotAvailableAttachment) this.message.getAttachment();

        // Computed here once, then read by leftBackground and rightBackground when the bubble is
        // drawn.
        ispadding = !this.message.isThread() || MessageHelper.isHasQuickCommentData(this.message);
        // The cast assumes contentContainer sits in a LinearLayout; when it has no layout params
        // yet, the margins are left alone.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)contentContainer.getLayoutParams();
        if (layoutParams != null) {
            if (ispadding) {
                // 12 dp converted to pixels for the current screen density and applied to all four
                // sides.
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
        titleTv.setText(attachment.getMeetingName());
        summaryTv.setText("点击回拨或加入");
        icon.setImageResource(R.drawable.common_icon_not_answer_big);

        sourceIcon.setImageResource(R.drawable.common_icon_not_answer_small);
        sourceDesc.setText("灵犀会议");
        // The same background is applied again on every bind, not only at inflation.
        contentContainer.setBackgroundResource(R.drawable.nim_message_file_item_bg);
    }

    @Override
    protected int leftBackground() {
        // Returns 0 instead of the configured left bubble resource when the card is drawn without
        // margins.
        if (ispadding) {
            return NimUIKitImpl.getOptions().getMsgLeftCommonBg();
        } else {
            return 0;
        }
    }

    @Override
    protected int rightBackground() {
        if (ispadding) {
            return NimUIKitImpl.getOptions().getMsgRightCommonBg();

        } else {
            return 0;
        }
    }

    @Override
    public void onItemClick() {
        // When the environment check reports an intercept, the click is dropped before any network
        // or call logic runs.
        if (CheckUtils.checkAVEnvIntercept(getMsgAdapter().getContainer().activity)) {
            return;
        }

        // With no connection the click only logs and shows a toast, and no call is attempted.
        if (!NetUtil.INSTANCE.isConnected()) {
            Blog.e("RTC_TAG", "rtcCallNotAvailable onItemClick failed network not connect");
            ToastUtils.showToast(R.string.common_connect_fail);
            return;
        }

        // If a call is already in progress, the click does nothing and gives no feedback.
        if (!AVCallHelper.getInstance().isInAVCalling()) {
            Blog.i(TAG, attachment.toString());
            startAVCall();
        }
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }



    private void startAVCall() {
        // With exactly two users, a new one-to-one call goes to the attachment's sender, and a
        // call type other than 1 or 2 starts nothing; otherwise the room is joined with the room
        // id, a fixed 2, the call type and the sender id.
        if (attachment.isOnlyTwoUser()) {
            // call type 1 = audio, 2 = video
            if (attachment.getCallType() == 1) {
                // The callee list is a mutable ArrayList that holds only the sender id, and the
                // current account is passed as the caller before the analytics event is logged.
                AVCallHelper.getInstance().startAVCall(getMsgAdapter().getContainer().activity, AVCallType.Audio1v1SessionSend, NimUIKit.getAccount(), SessionTypeEnum.P2P, new ArrayList<>(Collections.singletonList(attachment.getSenderId())));
                Hubble.INSTANCE.avcallEvent("7728915767191552", "im_single");
            } else if (attachment.getCallType() == 2) {
                AVCallHelper.getInstance().startAVCall(getMsgAdapter().getContainer().activity, AVCallType.Video1v1SessionSend, NimUIKit.getAccount(), SessionTypeEnum.P2P, new ArrayList<>(Collections.singletonList(attachment.getSenderId())));
                Hubble.INSTANCE.avcallEvent("7728920885880832", "im_single");
            }
        } else {
            AVCallHelper.getInstance().enterRoomDirect(attachment.getRoomId(), 2, attachment.getCallType(), attachment.getSenderId(), null);
        }
    }
}
