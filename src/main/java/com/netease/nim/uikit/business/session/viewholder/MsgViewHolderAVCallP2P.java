/*
 * Shows the outcome of a one-to-one audio or video call as a text bubble and lets the user call
 * back by tapping it. bindContentView caches the attachment, then setIcon picks a leading icon
 * from the call type. getTextContent maps the end reason, together with whether the current user
 * started the call, to a Chinese status line. onItemClick relies on the cached attachment to
 * choose audio or video before starting a new call in the session.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixtavan.tata.common.enums.AVCallType;
import com.ixtavan.tata.common.manager.Hubble;
import com.ixtavan.tata.common.utils.CheckUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.library.utils.CommonUtilKt;
import com.ixtavan.tata.library.utils.ScreenUtil;
import com.ixtavan.tata.library.utils.TimeUtil;
import com.ixtavan.tata.library.widget.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.ixtavan.tata.message.R;
import com.ixtavan.tata.message.utils.AVCallHelper;
import com.netease.nim.demo.session.extension.AVCallP2PAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.enums.Reason;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.Collections;

public class MsgViewHolderAVCallP2P extends MsgViewHolderBase {

    private static final String TAG = "MsgViewHolderAVCallP2P";
    protected TextView bodyTextView;
    protected int padding = ScreenUtil.dip2px(12);
    private AVCallP2PAttachment attachment;

    public MsgViewHolderAVCallP2P(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    public void inflateContentView() {
        bodyTextView = findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    protected boolean shouldDisplayReceipt() {
        return false;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }

    @Override
    public void bindContentView() {
        // The send-status area is hidden and receipts are disabled, so the bubble shows only the
        // call summary.
        message_item_status_layout.setVisibility(View.GONE);
        bodyTextView.setPadding(padding, padding, padding, padding);
        attachment = (AVCallP2PAttachment) message.getAttachment();
        setIcon();
        bodyTextView.setText(getTextContent(attachment));
    }

    /**
     * Most reason codes yield two texts, depending on whether the current account was the inviter.
     * For a refusal, the caller sees that the other side declined, while the callee sees that they
     * declined. Hang-up and disconnect reasons ignore the inviter and append the call time
     * formatted by TimeUtil.getAVCallTime.
     */
    private String getTextContent(AVCallP2PAttachment attachment) {
        int reasonCode = attachment.getReasonCode();
        String inviteAccount = attachment.getInviteAccount();
        String content = "";
        if (reasonCode == Reason.CallEndTypeSponsorCancel.getType()) {
            // TextUtils.equals treats two nulls as equal, so a missing invite account counts as
            // the current user only when the current account is also null.
            if (TextUtils.equals(inviteAccount, NimUIKit.getAccount())) {
                content = "对方未接听";
            } else {
                content = "对方已取消";
            }
        } else if (reasonCode == Reason.CallEndTypeResponderTimeout.getType()) {
            if (TextUtils.equals(inviteAccount, NimUIKit.getAccount())) {
                content = "对方未应答";
            } else {
                content = "未接听";
            }
        } else if (reasonCode == Reason.CallEndTypeResponderRefuse.getType()) {
            if (TextUtils.equals(inviteAccount, NimUIKit.getAccount())) {
                content = "对方已拒绝";
            } else {
                content = "已拒绝";
            }
        } else if (reasonCode == Reason.CallEndTypeResponderBusy.getType()) {
            if (TextUtils.equals(inviteAccount, NimUIKit.getAccount())) {
                content = "对方正在通话中";
            } else {
                content = "未接听";
            }
        } else if (reasonCode == Reason.CallEndTypeActiveHanup.getType()
                || reasonCode == Reason.CallEndTypePassiveHanup.getType()) {
            content = String.format("通话时长 %s", TimeUtil.getAVCallTime(attachment.getCallTime()));
        } else if (reasonCode == Reason.CallEndTypeDisconnect.getType()) {
            content = String.format("通话中断 %s", TimeUtil.getAVCallTime(attachment.getCallTime()));
        } else if (reasonCode == Reason.CallEndTypeSponsorTimeout.getType()) {
            if (TextUtils.equals(inviteAccount, NimUIKit.getAccount())) {
                content = "对方未应答";
            } else {
                content = "未接听";
            }
        }

        // A reason code not matched above leaves content empty. In that case the attachment is
        // logged and a generic unknown-call-type text is shown instead.
        if (TextUtils.isEmpty(content)) {
            Blog.e(TAG, attachment.toString());
            content = "未知音视频通话类型";
        }

        return content;
    }

    /**
     * 设置相关图标
     */
    private void setIcon() {
        // Call type 1 picks the phone icon and 2 the video icon. Any other value keeps 0, which
        // clears the left drawable rather than leaving one from a recycled row.
        int resId = 0;
        if (1 == attachment.getCallType()) {
            resId = R.drawable.common_av_call_iphone_icon;
        } else if (2 == attachment.getCallType()) {
            resId = R.drawable.common_av_call_video_icon;
        }

        bodyTextView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        bodyTextView.setCompoundDrawablePadding(CommonUtilKt.dp2px(4));
    }

    @Override
    protected int leftBackground() {
        return NimUIKitImpl.getOptions().getMsgLeftCommonBg();
    }

    @Override
    protected int rightBackground() {
        return NimUIKitImpl.getOptions().getMsgRightCommonBg();
    }

    @Override
    public void onItemClick() {
        // Returns here when the environment check intercepts, so no call is started.
        if (CheckUtils.checkAVEnvIntercept(getMsgAdapter().getContainer().activity)) return;
        startAVCall();
    }

    private void startAVCall() {
        // Defaults to an audio call. Call type 2 switches both the call type and the analytics
        // event id.
        String eventId = "7728915767191552";
        AVCallType type = AVCallType.Audio1v1SessionSend;
        if (attachment.getCallType() == 2) {
            type = AVCallType.Video1v1SessionSend;
            eventId = "7728920885880832";
        }
        // The session id is the only entry in the callee list, wrapped in a mutable ArrayList for
        // the call helper.
        ArrayList<String> callIdList = new ArrayList<>(Collections.singletonList(message.getSessionId()));
        AVCallHelper.getInstance().startAVCall(getMsgAdapter().getContainer().activity, type, NimUIKit.getAccount(),
                SessionTypeEnum.P2P, callIdList);
        Hubble.INSTANCE.avcallEvent(eventId, "im_single");
    }
}
