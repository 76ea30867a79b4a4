/*
 * A thin subclass whose constructor passes container, root view, anchor, record-only flag and
 * unread count to MessageListPanelExBase, and adds no behaviour of its own.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.view.View;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 单聊、群聊的消息列表面板。remote（从服务器拉取记录）在会话模式下不用：会话里的历史由 MessageLoader 加载。
 */
public class MessageListPanelEx extends MessageListPanelExBase {

    public MessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote, int unreadCount) {
        super(container, rootView, anchor, recordOnly, unreadCount);
    }
}
