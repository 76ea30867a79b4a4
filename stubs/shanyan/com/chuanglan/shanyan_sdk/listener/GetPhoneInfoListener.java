// Stand-in for Chuanglan one-click login GetPhoneInfoListener: the pre-fetch result (code, JSON text).
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {
    void getPhoneInfoStatus(int code, String result);
}
