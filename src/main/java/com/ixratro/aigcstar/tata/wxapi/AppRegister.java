/*
 * A broadcast receiver that, on every broadcast it receives, creates a WeChat API handle without
 * an app id and then registers the id read from AppConfig.
 */
package com.ixratro.aigcstar.tata.wxapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtavan.ei.common.config.AppConfig;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI wx = WXAPIFactory.createWXAPI(context, null, true);
        wx.registerApp(AppConfig.INSTANCE.getAppId());
    }
}
