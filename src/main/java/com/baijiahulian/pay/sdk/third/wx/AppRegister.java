/*
 * Broadcast receiver that, on any broadcast it receives, registers the current WeChat app id with
 * the WeChat open SDK, and does nothing while that id is null or empty.
 */
package com.baijiahulian.pay.sdk.third.wx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixtavan.tata.wxapi.WXConstants;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class AppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ( !TextUtils.isEmpty(WXConstants.APP_ID) ) {
			WXAPIFactory.createWXAPI(context, WXConstants.APP_ID).registerApp(WXConstants.APP_ID);
		}
	}
	
}
