/*
 * Pairs a message with the text shown for it in a team notification list; the message is fixed at
 * construction, and content stays null until setContent is called.
 */
package com.netease.nim.uikit.business.session.helper;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public class TeamNotificationItemInfo {
    private IMMessage imMessage;
    private CharSequence content;

    public IMMessage getImMessage() {
        return imMessage;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }

    public TeamNotificationItemInfo(IMMessage imMessage) {
        this.imMessage = imMessage;
    }

    @Override
    public String toString() {
        return "TeamNotificationItemInfo{" +
                "imMessage=" + imMessage +
                ", content=" + content +
                '}';
    }
}
