// Stand-in for XKit corekit: the answer of one IM call. Java, so Kotlin overrides may take T or T?.
package com.netease.yunxin.kit.corekit.im2.extend;

public interface FetchCallback<T> {
    void onSuccess(T data);

    void onError(int errorCode, String errorMsg);
}
