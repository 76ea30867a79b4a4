// Stand-in for the bjhl pay SDK third-party pay entry: starts the in-tree WeChat pay page
// (WeixinPayActivity.launch; looked up by name, as that page enters the build only with its resources).
package com.baijiahulian.pay.sdk.third;

import android.app.Activity;

public final class ThirdPay {
    public enum PayType { PAY_WEIXIN }

    private ThirdPay() {}

    public static void pay(Activity activity, long purchaseId, float price, PayType type, int requestCode,
                           GetPayInfoListener listener) {
        if (type != PayType.PAY_WEIXIN) return;
        try {
            Class.forName("com.baijiahulian.pay.sdk.third.wx.WeixinPayActivity")
                    .getMethod("launch", Activity.class, long.class, float.class, int.class, GetPayInfoListener.class)
                    .invoke(null, activity, purchaseId, price, requestCode, listener);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("WeChat pay page not available", e);
        }
    }
}
