/*
 * Builds the tip text that stands in for a revoked message.
 */
package com.netease.nim.uikit.api.wrapper;

import android.text.TextUtils;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.team.helper.TeamHelper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 撤回消息后插入的提示文案
 */
public class MessageRevokeTip {

    public static String getRevokeTipContent(IMMessage item, String revokeAccount) {
        // An empty or null revokeAccount falls back to the message sender. The current account
        // gets the "you revoked" text, a team session names the member by team display name, and
        // any other case gets the generic other-party text.
        String fromAccount = TextUtils.isEmpty(revokeAccount) ? item.getFromAccount() : revokeAccount;
        if (TextUtils.equals(fromAccount, NimUIKit.getAccount())) {
            return "你撤回了一条消息";
        }
        if (item.getSessionType() == SessionTypeEnum.Team) {
            String name = TeamHelper.getTeamMemberDisplayName(item.getSessionId(), fromAccount);
            return name + "撤回了一条消息";
        }
        return "对方撤回了一条消息";
    }
}
