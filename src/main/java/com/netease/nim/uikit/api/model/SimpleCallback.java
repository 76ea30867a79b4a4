package com.netease.nim.uikit.api.model;

/**
 * 通用回调：success 表示是否成功，result 为结果，code 为错误码。
 */
public interface SimpleCallback<T> {
    void onResult(boolean success, T result, int code);
}
