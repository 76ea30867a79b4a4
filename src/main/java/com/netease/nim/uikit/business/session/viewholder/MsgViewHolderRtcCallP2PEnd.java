/*
 * Shows the end of a one-to-one call as a text bubble with a call-type icon and a sentence built
 * from the end reason and from whether the current account started the call, and tapping it calls
 * the session partner again. bindContentView reads the attachment, sets the icon and sets the
 * text. startAVCall uses the attachment cached there, so a click relies on an earlier bind. The
 * status area is hidden and read receipts are turned off for this message type.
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
import com.netease.nim.demo.session.extension.RtcCallP2PEndAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.viewholder.enums.Reason;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.util.ArrayList;
import java.util.Collections;

public class MsgViewHolderRtcCallP2PEnd extends MsgViewHolderBase {

    private static final String TAG = "MsgViewHolderRtcCallP2PEnd";
    private RtcCallP2PEndAttachment attachment;

    /**
     * Computed once in the constructor as 12 dp in pixels and applied to the text view on every
     * bind.
     */
    protected int padding;
    protected TextView bodyTextView;
    public MsgViewHolderRtcCallP2PEnd(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
        padding = ScreenUtil.dip2px(12);
    }

    @Override
    public int getContentResId() {
        return R.layout.nim_message_item_text;
    }

    @Override
    public void inflateContentView() {
        bodyTextView = (TextView) findViewById(R.id.nim_message_item_text_body);
    }

    @Override
    public void bindContentView() {
        // Hides the status layout so no send-state indicator appears next to the bubble.
        message_item_status_layout.setVisibility(View.GONE);
        bodyTextView.setPadding(padding, padding, padding, padding);
        // Read on each bind, so the cached attachment always matches the message shown most
        // recently.
        attachment = (RtcCallP2PEndAttachment) message.getAttachment();
        setIcon(attachment);
        bodyTextView.setText(getTextContent(attachment));
    }


    /**
     * The sponsor-cancel, responder-timeout and responder-refuse reasons each have two texts, one
     * used when the current account was the inviter and one used otherwise. An active hang-up
     * shows the duration formatted by TimeUtil.getAVCallTime. Any other reason code leaves
     * basicDesc empty, so the attachment is logged and a generic fallback text is returned.
     */
    private String getTextContent(RtcCallP2PEndAttachment attachment) {
        String basicDesc = "";
        int reason = attachment.getReasonCode();
        String inviterAccount = attachment.getInviterAccount();
        if (reason == Reason.CallEndTypeSponsorCancel.getType()) {
            // TextUtils.equals treats two nulls as equal, so a null inviter matches only when the
            // current account is also null.
            if (TextUtils.equals(inviterAccount, NimUIKit.getAccount())) {
                basicDesc = "对方未接听";
            } else {
                basicDesc = "对方已取消";
            }
        } else if (reason == Reason.CallEndTypeResponderTimeout.getType()) {
            if (TextUtils.equals(inviterAccount, NimUIKit.getAccount())) {
                basicDesc = "对方未应答";
            } else {
                basicDesc = "未接听";
            }
        } else if (reason == Reason.CallEndTypeResponderRefuse.getType()) {
            if (TextUtils.equals(inviterAccount, NimUIKit.getAccount())) {
                basicDesc = "对方已拒绝";
            } else {
                basicDesc = "已拒绝";
            }

        } else if (reason == Reason.CallEndTypeActiveHanup.getType()) {
            // The elapsed time from the attachment is formatted and put into the duration
            // template.
            basicDesc = String.format("通话时长 %s", TimeUtil.getAVCallTime(attachment.getTime()));
        }

        // The only way to get here with an empty string is a reason code that none of the branches
        // above handle.
        if (TextUtils.isEmpty(basicDesc)) {
            Blog.e(TAG, attachment.toString());
            basicDesc = "未知音视频通话类型";
        }
        return basicDesc;
    }

    private void setIcon(RtcCallP2PEndAttachment attachment) {
        int resource = 0;
        // call type 1 = audio, 2 = video
        if (1 == attachment.getCallType()) {
            resource = R.drawable.common_av_call_iphone_icon;
        } else if (2 == attachment.getCallType()) {
            resource = R.drawable.common_av_call_video_icon;
        }

        if (resource == 0) {
            return;
        }

        // The icon goes to the left of the text with a 4 dp gap, using the drawable's own size.
        bodyTextView.setCompoundDrawablesWithIntrinsicBounds(resource,0,0,0);
        bodyTextView.setCompoundDrawablePadding(CommonUtilKt.dp2px(4f));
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
        if (CheckUtils.checkAVEnvIntercept(getMsgAdapter().getContainer().activity)) {
            return;
        }
        // Unlike the tap handlers of the other call cards, this one goes straight to startAVCall
        // after the environment check, with no network or in-call check.
        startAVCall();
    }

    @Override
    protected boolean shouldDisplayReceipt() {
        // Read receipts are never shown for call-end messages.
        return false;
    }

    @Override
    protected boolean onItemLongClick() {
        return true;
    }


    private void startAVCall() {
        // The callee is the session id of this P2P conversation, and a call type other than 1 or 2
        // starts nothing and logs no event.
        if (attachment.getCallType() == 1) {
            AVCallHelper.getInstance().startAVCall(getMsgAdapter().getContainer().activity, AVCallType.Audio1v1SessionSend, NimUIKit.getAccount(), SessionTypeEnum.P2P, new ArrayList<>(Collections.singletonList(message.getSessionId())));
            Hubble.INSTANCE.avcallEvent("7728915767191552", "im_single");
        } else if (attachment.getCallType() == 2) {
            AVCallHelper.getInstance().startAVCall(getMsgAdapter().getContainer().activity, AVCallType.Video1v1SessionSend, NimUIKit.getAccount(), SessionTypeEnum.P2P, new ArrayList<>(Collections.singletonList(message.getSessionId())));
            Hubble.INSTANCE.avcallEvent("7728920885880832", "im_single");
        }
    }

}
