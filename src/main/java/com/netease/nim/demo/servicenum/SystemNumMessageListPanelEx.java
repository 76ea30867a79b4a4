/*
 * Message list panel type for system-account chats; construction and init(anchor) both go to
 * MessageListPanelExBase, with the anchor message passed through unchanged.
 */
package com.netease.nim.demo.servicenum;

import android.view.View;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelExBase;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class SystemNumMessageListPanelEx extends MessageListPanelExBase {
    public SystemNumMessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean remote, int attachLoadPerPage) {
        super(container, rootView, anchor, remote, attachLoadPerPage);
    }

    @Override
    public void init(IMMessage anchor) {
        super.init(anchor);
    }
}
