// Stand-in for Chuanglan one-click login LoginAuthListener: the sign-in result (code, JSON text).
package com.chuanglan.shanyan_sdk.listener;

public interface LoginAuthListener {
    void getLoginTokenStatus(int code, String result);
}
