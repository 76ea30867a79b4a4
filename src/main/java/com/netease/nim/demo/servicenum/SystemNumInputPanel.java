/*
 * Input panel for system-account chats. After the standard init, it hides the bottom input
 * container for every account except the file transfer helper, so only that chat offers typing.
 * Most overrides pass straight through to InputPanel. onDestroy instead carries out its own two
 * cleanup steps without calling the base method.
 */
package com.netease.nim.demo.servicenum;

import android.content.Intent;
import android.text.TextWatcher;
import android.view.View;

import com.netease.nim.demo.session.SessionHelper;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.business.session.actions.BaseAction;
import com.netease.nim.uikit.business.session.module.Container;
import com.netease.nim.uikit.business.session.module.input.InputPanel;
import com.netease.nim.uikit.business.session.module.input.OnInputEditTextLineCountChangedListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 聊天界面底部有文本输入框的模块
 */
public class SystemNumInputPanel extends InputPanel {

    public SystemNumInputPanel(Container container, View rootView, List<BaseAction> actions) {
        super(container, rootView, actions, null);
    }

    @Override
    public void init() {
        super.init();

        // Uses the same file-transfer-helper test on container.account as SystemNumFragment's
        // action list, so the input area and the action set agree on which account may type.
        if (!SessionHelper.isFileTransferHelper(container.account)) {
            rootView.findViewById(com.ixtavan.tata.message.R.id.messageActivityBottomLayoutContainer).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes this panel from the default EventBus and unregisters the inherited team-member
        // observer; these are the only steps run when the panel is destroyed.
        EventBus.getDefault().unregister(this);
        NimUIKit.getTeamChangedObservable().registerTeamMemberDataChangedObserver(teamMemberDataChangedObserver, false);
    }

    @Override
    public boolean collapse(boolean immediately) {
        return super.collapse(immediately);
    }

    @Override
    public void reload(Container container, SessionCustomization customization) {
        super.reload(container, customization);
    }

    @Override
    public void addAitTextWatcher(TextWatcher textWatcher) {
        super.addAitTextWatcher(textWatcher);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean isRecording() {
        return super.isRecording();
    }

    @Override
    public void setCustomization(SessionCustomization customization) {
        super.setCustomization(customization);
    }

    @Override
    public void switchRobotMode(boolean isRobotMode) {
        super.switchRobotMode(isRobotMode);
    }

    @Override
    public void setLineCountChangedListener(OnInputEditTextLineCountChangedListener listener) {
        super.setLineCountChangedListener(listener);
    }
}
