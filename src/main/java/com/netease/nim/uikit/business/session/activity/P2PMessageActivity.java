/*
 * Opens a one-to-one chat: the base activity hosts a P2PMessageFragment built from the intent
 * extras tagged with session type P2P, and the proximity sensor is turned on for earpiece
 * switching.
 */
package com.netease.nim.uikit.business.session.activity;

import android.os.Bundle;

import com.ixtavan.tata.message.R;
import com.netease.nim.uikit.business.session.fragment.MessageFragment;
import com.netease.nim.uikit.business.session.fragment.P2PMessageFragment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

/**
 * 单聊界面（NimUIKit.startP2PSession 打开）：把 intent 的 extras（account 为对方帐号）交给 P2PMessageFragment。
 */
public class P2PMessageActivity extends BaseMessageActivity {

    @Override
    protected boolean enableSensor() {
        return true;
    }

    @Override
    protected MessageFragment fragment() {
        Bundle arguments = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        // The session type is added to whatever extras the intent carried, such as account; an
        // intent without extras gets a fresh bundle.
        arguments.putSerializable("type", SessionTypeEnum.P2P);
        P2PMessageFragment fragment = new P2PMessageFragment();
        fragment.setArguments(arguments);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    @Override
    protected int getLayout() {
        return R.layout.nim_message_activity;
    }
}
