/*
 * Input panel for the reply-wall screen: it passes its actions to the base panel with null as the
 * last argument, and leaves both draft hooks empty so this panel does no draft refresh or loading
 * of its own.
 */
package com.netease.nim.uikit.business.session.fragment;

import android.view.View;

import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.input.InputPanel;

import java.util.List;

/**
 * 消息发送界面
 * <p/>
 */
public class ReplyWallInputPanel extends InputPanel {


    public ReplyWallInputPanel(Container container, View rootView, List<BaseAction> actions) {
        super(container, rootView, actions, null);
    }


    @Override
    protected void refreshLocalDraftData() {
    }

    @Override
    protected void loadDraftInfo() {

    }

}
