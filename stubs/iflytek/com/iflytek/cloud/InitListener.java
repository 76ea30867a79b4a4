// Stand-in for iFlytek speech SDK InitListener: told the engine's init code.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
