/*
 * Receives the outcome of building a message asynchronously: the message, an error code, or an
 * exception.
 */
package com.netease.nim.uikit.api.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * 异步创建消息的回调
 */
public interface CreateMessageCallback {
    void onFinished(IMMessage message);

    void onFailed(int code);

    void onException(Throwable exception);
}
