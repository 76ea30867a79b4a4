/*
 * Carries the data for one forward action: the recipients, the messages to forward, an
 * accompanying board message, and whether the messages are forwarded merged into one. It is a
 * mutable holder; the constructor keeps the given list references, and the setters can replace
 * each value afterwards.
 */
package com.netease.nim.uikit.business.session.module;

import com.ixtavan.tata.common.data.RecentPersonBean;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class SendForwardMessagesEvent {
    /**
     * Recipients of the forward; the caller's list reference is kept, so later changes made
     * through it show here too.
     */
    private List<RecentPersonBean> forwardContactIfs;
    private List<IMMessage> forwardMessages;
    private String boardMessage;
    private boolean isMergeForward;// 是否是合并转发

    public SendForwardMessagesEvent(List<RecentPersonBean> forwardContactIfs, List<IMMessage> forwardMessages, String boardMessage, boolean isMergeForward) {
        this.forwardContactIfs = forwardContactIfs;
        this.forwardMessages = forwardMessages;
        this.boardMessage = boardMessage;
        this.isMergeForward = isMergeForward;
    }

    public List<RecentPersonBean> getForwardContactIfs() {
        return forwardContactIfs;
    }

    public void setForwardContactIfs(List<RecentPersonBean> forwardContactIfs) {
        this.forwardContactIfs = forwardContactIfs;
    }

    public List<IMMessage> getForwardMessages() {
        return forwardMessages;
    }

    public void setForwardMessages(List<IMMessage> forwardMessages) {
        this.forwardMessages = forwardMessages;
    }

    public String getBoardMessage() {
        return boardMessage;
    }

    public void setBoardMessage(String boardMessage) {
        this.boardMessage = boardMessage;
    }

    public boolean isMergeForward() {
        return isMergeForward;
    }

    public void setMergeForward(boolean mergeForward) {
        isMergeForward = mergeForward;
    }
}
