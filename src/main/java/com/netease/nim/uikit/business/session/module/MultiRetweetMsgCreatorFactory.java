package com.netease.nim.uikit.business.session.module;

import com.netease.nim.uikit.api.model.CreateMessageCallback;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 创建合并转发消息
 */
public class MultiRetweetMsgCreatorFactory {

    public static void createMsg(List<IMMessage> toBeSent, boolean enableEncryption, CreateMessageCallback callback) {
        MessageHelper.createMultiRetweet(toBeSent, enableEncryption, callback);
    }
}
