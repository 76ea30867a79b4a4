// Stand-in for Chuanglan one-click login InitListener: the init result (code, message).
package com.chuanglan.shanyan_sdk.listener;

public interface InitListener {
    void getInitStatus(int code, String result);
}
