/*
 * Hooks for the recent-contacts list: load finished, unread total changed, row tapped, and digest
 * overrides, where a null return keeps the default text.
 */
package com.netease.nim.uikit.business.recent;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.RecentContact;

/**
 * 最近会话列表的回调与摘要定制
 */
public interface RecentContactsCallback {

    /** 列表加载完 */
    void onRecentContactsLoaded();

    /** 未读总数变了 */
    void onUnreadCountChange(int unreadCount);

    void onItemClick(RecentContact recent);

    /** 自定义消息的摘要；返回 null 用默认 */
    String getDigestOfAttachment(RecentContact recent, MsgAttachment attachment);

    /** 提示消息的摘要；返回 null 用默认 */
    String getDigestOfTipMsg(RecentContact recent);
}
