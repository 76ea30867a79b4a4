package com.netease.nim.uikit.business.session.module.list;

import android.view.View;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 单聊、群聊的消息列表面板。remote 表示从服务器拉取历史记录（查看记录用）；会话模式下历史从本地加载。
 */
public class MessageListPanelEx extends MessageListPanelExBase {

    private final boolean remote;

    public MessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean recordOnly, boolean remote, int unreadCount) {
        super(container, rootView, anchor, recordOnly, unreadCount);
        this.remote = remote;
    }

    public boolean isRemote() {
        return remote;
    }
}
