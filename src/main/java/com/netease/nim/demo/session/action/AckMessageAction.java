/*
 * Implements the input-panel action that sends a read-receipt text message to a team. A click
 * checks the team's size and then opens SendAckMsgActivity for a result. When an OK result for
 * request 8 returns, the text it carries is sent as a team message flagged for read receipts.
 */
package com.netease.nim.demo.session.action;

import android.app.Activity;
import android.content.Intent;

import com.ixtavan.tata.library.utils.ToastUtils;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.session.activity.SendAckMsgActivity;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

/**
 * 已读回执
 */
public class AckMessageAction extends BaseAction {

    public AckMessageAction() {
        super(R.drawable.message_plus_ack_selector, R.string.input_panel_ack_msg);
    }

    @Override
    public void onClick() {
        Team team = NimUIKit.getTeamProvider().getTeamById(getContainer().account);
        // A team of exactly 100 members passes this check and 101 is refused; an unknown team
        // (null) skips the check entirely.
        if (null != team && team.getMemberCount() > 100) {
            ToastUtils.showToast(getContainer().activity, "已读回执适用于小于100人的群");
            return;

        }
        SendAckMsgActivity.startActivity(getContainer().activity, getContainer().account,
                makeRequestCode(8));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            String content = data.getStringExtra("extra_content");
            IMMessage message = MessageBuilder.createTextMessage(getContainer().account,
                    SessionTypeEnum.Team, content);
            // The ack flag must be set before sending so the message goes out requiring read
            // receipts.
            message.setMsgAck();
            sendMessageAndAddToPanel(message);
        }
    }
}
