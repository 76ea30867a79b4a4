/*
 * Blocks the long-press menu and check-state changes for locally created greeting placeholder
 * messages and passes all other messages to the base listener unchanged. A message counts as such
 * a placeholder either by its uuid prefix or by a flag in its local extension map.
 */
package com.netease.nim.uikit.business.session.module.list;

import android.view.View;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

/** 便捷问题列表虚拟消息：禁用长按菜单。 */
public class TataCustomerGreetingMsgItemEventListener extends MsgItemEventListener {
    public TataCustomerGreetingMsgItemEventListener(MessageListPanelExBase base) {
        super(base);
    }

    private static boolean isTataGreetingVirtual(IMMessage msg) {
        if (msg == null) {
            return false;
        }
        String uuid = msg.getUuid();
        if (uuid != null && uuid.startsWith("tata-local-greeting-v1-")) {
            return true;
        }
        Map<String, Object> ext = msg.getLocalExtension();
        if (ext == null) {
            return false;
        }
        // String.valueOf lets both a stored string "1" and an integer 1 match, while a missing key
        // becomes "null" and fails.
        return "1".equals(String.valueOf(ext.get("tataGreetingVirtual")));
    }

    @Override
    public void onViewHolderLongClick(View clickView, View viewHolder, IMMessage item) {
        if (isTataGreetingVirtual(item)) {
            return;
        }
        super.onViewHolderLongClick(clickView, viewHolder, item);
    }

    @Override
    public void onCheckStateChanged(IMMessage item, Boolean newState) {
        if (isTataGreetingVirtual(item)) {
            return;
        }
        super.onCheckStateChanged(item, newState);
    }

    @Override
    protected boolean isSupportDeleteMenu() {
        // Always true, so ordinary messages still get the delete option in their long-press menu.
        return true;
    }
}
