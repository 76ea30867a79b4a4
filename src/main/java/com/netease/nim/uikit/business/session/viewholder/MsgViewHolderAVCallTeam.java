/*
 * Shows a centered, bubble-less tip summarizing how a team audio or video call ended, or hides the
 * whole item when no tip applies. The missed-call texts name the inviter from the user-info
 * provider and appear only for members other than the inviter. Hang-up texts show the call
 * duration. Taps do nothing.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.data.vo.SessionListBean;
import com.netease.nim.demo.session.extension.AVCallTeamAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.enums.Reason;
import com.netease.nim.uikit.business.session.viewholder.enums.SessionType;

public class MsgViewHolderAVCallTeam extends MsgViewHolderBase {

    private static final String TAG = "MsgViewHolderAVCallTeam";

    protected TextView avTipMessage;

    public MsgViewHolderAVCallTeam(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.message_av_call_team_item;
    }

    @Override
    public void inflateContentView() {
        avTipMessage = findViewById(R.id.ac_tip_message);
    }

    @Override
    public void bindContentView() {
        message_item_status_layout.setVisibility(View.GONE);
        message_item_status_layout.setBackgroundColor(context.getResources().getColor(R.color.color_FF6C00));

        // Wrap-content sizing lets the tip shrink to fit its text inside the middle-item layout.
        setLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, avTipMessage);

        AVCallTeamAttachment attachment = (AVCallTeamAttachment) message.getAttachment();
        String tip = "";
        if (attachment.getReasonCode() == Reason.CallEndTypeSponsorCancel.getType()
                || attachment.getReasonCode() == Reason.CallEndTypeResponderTimeout.getType()
                || attachment.getReasonCode() == Reason.CallEndTypeSponsorTimeout.getType()
                || attachment.getReasonCode() == Reason.CallEndTypeResponderBusy.getType()) {
            // The inviter sees no missed-call tip. For other members the tip also needs the
            // inviter's user info. The provider's result is cast to SessionListBean, so the
            // provider must return that type.
            if (! TextUtils.equals(attachment.getInviteAccount(), NimUIKit.getAccount())) {
                SessionListBean user;
                user = (SessionListBean) NimUIKit.getUserInfoProvider().getUserInfo(attachment.getInviteAccount());
                if (user != null) {
                    tip = String.format("%s 发起的%s通话未接听", user.getName(), getCallType(attachment));
                }
            }
        } else if (attachment.getReasonCode() == Reason.CallEndTypeActiveHanup.getType()
                || attachment.getReasonCode() == Reason.CallEndTypePassiveHanup.getType()) {
            // Audio is recognised by SessionType.AudioSession's type. Every other call type gets
            // the video wording.
            if (attachment.getCallType() == SessionType.AudioSession.getType()) {
                tip = String.format("语音通话已结束，通话时长 %s", TimeUtil.getAVCallTime(attachment.getCallTime()));
            } else {
                tip = String.format("视频通话已结束，通话时长 %s", TimeUtil.getAVCallTime(attachment.getCallTime()));
            }
        }

        // An empty tip hides the holder view and logs the attachment; this covers the inviter
        // viewing, an unknown user, or an unhandled reason. The empty text is still set
        // afterwards.
        if (TextUtils.isEmpty(tip)) {
            hideHolderView(true);
            Blog.e(TAG, attachment.toString());
        }

        avTipMessage.setText(tip);
    }

    /**
     * Returns the Chinese word for video when the call type is 2 and for voice otherwise. The
     * result is inserted into the missed-call tip.
     */
    private Object getCallType(AVCallTeamAttachment attachment) {
        return attachment.getCallType() == 2 ? "视频" : "语音";
    }

    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }

    @Override
    protected boolean isMiddleItem() {
        // Together with the overrides below, this lays the item out as a centered system tip with
        // no bubble, head image or receipt.
        return true;
    }

    @Override
    protected boolean isShowBubble() {
        return false;
    }

    @Override
    protected boolean isShowHeadImage() {
        return false;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    public void onItemClick() {
        // nothing
    }
}
