// Stand-in for Chuanglan (ShanYan) one-click login: the carrier sign-in service is not here, so every pre-fetch
// and sign-in answers a failure with an "error" text; nobody is ever signed in by it.
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener;

import org.json.JSONObject;

public final class OneKeyLoginManager {
    /** Code answered for every request: one-click login is unavailable. */
    public static final int CODE_UNAVAILABLE = 1023;

    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private boolean debug;
    private String appId;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void init(Context context, String appId, InitListener listener) {
        this.appId = appId;
        listener.getInitStatus(CODE_UNAVAILABLE, failure());
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        listener.getPhoneInfoStatus(CODE_UNAVAILABLE, failure());
    }

    public void loginAuth(LoginAuthListener listener) {
        listener.getLoginTokenStatus(CODE_UNAVAILABLE, failure());
    }

    private static String failure() {
        try {
            return new JSONObject().put("error", "one-click login unavailable").toString();
        } catch (Exception e) {
            return "{}";
        }
    }
}
