/*
 * Finds the first audio message after a given one in a MsgAdapter's list that was received and is
 * not marked read.
 */
package com.netease.nim.uikit.business.session.audio;

import com.netease.nim.uikit.business.session.module.list.MsgAdapter;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

/**
 * 语音消息列表上的查找
 */
public class AudioMessageHelper {

    /** 列表中排在 message 之后、第一条收到且未读的语音消息；没有时返回 null */
    public static IMMessage getNextUnreadAudioMessage(MsgAdapter adapter, IMMessage message) {
        List<IMMessage> data = adapter.getData();
        // The message is located with List.indexOf, so by equals, and one not in the list yields
        // null. For example, in [A, a text message, C an incoming unread audio message], starting
        // from A returns C.
        int index = data.indexOf(message);
        if (index < 0) {
            return null;
        }
        for (int i = index + 1; i < data.size(); i++) {
            IMMessage next = data.get(i);
            if (next.getMsgType() == MsgTypeEnum.audio && next.getDirect() == MsgDirectionEnum.In
                    && next.getStatus() != MsgStatusEnum.read) {
                return next;
            }
        }
        return null;
    }
}
