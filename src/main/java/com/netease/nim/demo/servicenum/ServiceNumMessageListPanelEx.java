/*
 * Gives service-account chats their own message list panel type; every constructor argument goes
 * to MessageListPanelExBase unchanged.
 */
package com.netease.nim.demo.servicenum;

import android.view.View;

import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.list.MessageListPanelExBase;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class ServiceNumMessageListPanelEx extends MessageListPanelExBase {
    public ServiceNumMessageListPanelEx(Container container, View rootView, IMMessage anchor, boolean remote, int attachLoadPerPage) {
        super(container, rootView, anchor, remote, attachLoadPerPage);
    }
}
