/*
 * Red packet screen for a one-to-one chat. `start` opens it for a result with the peer account in
 * the "account" extra. The class keeps the base activity's flow and layout hooks, answers P2P as
 * its session type and adjusts only how the money error is shown.
 */
package com.netease.nim.demo.redpacket.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.ixtavan.tata.message.R;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public class P2PRedPacketActivity extends BaseRedPacketActivity {


    public static void start(Activity activity, String account, int requestCode) {
        Intent intent = new Intent();
        intent.putExtra("account", account);
        intent.setClass(activity, P2PRedPacketActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean checkMoneyValid() {
        boolean isValid = super.checkMoneyValid();

        // An amount of zero or less, which includes an empty field, hides the money error row
        // whatever the base check showed. The base result is still returned unchanged.
        if (getMoney() <= 0) {
            moneyErrorLayout.setVisibility(View.GONE);
        }
        return isValid;
    }

    @Override
    public SessionTypeEnum getSessionTypeEnum() {
        return SessionTypeEnum.P2P;
    }

    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    int getContentLayout() {
        return R.layout.message_redpacket_layout_normal;
    }


}
