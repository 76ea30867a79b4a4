// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.utils;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;

/** Conversation ids of the form "me|type|target" (type 1 P2P, 2 team, 3 super team). */
public final class V2NIMConversationIdUtil {
    private V2NIMConversationIdUtil() {}

    public static String conversationId(String targetId, SessionTypeEnum type) {
        int t = type == SessionTypeEnum.P2P ? 1 : type == SessionTypeEnum.Team ? 2 : type == SessionTypeEnum.SUPER_TEAM ? 3 : 0;
        return NimServer.account() + "|" + t + "|" + targetId;
    }

    public static String conversationTargetId(String conversationId) {
        String[] p = conversationId.split("\\|", 3);
        return p.length == 3 ? p[2] : null;
    }

    public static V2NIMConversationType conversationType(String conversationId) {
        String[] p = conversationId.split("\\|", 3);
        if (p.length < 3) return V2NIMConversationType.V2NIM_CONVERSATION_TYPE_UNKNOWN;
        switch (p[1]) {
            case "1": return V2NIMConversationType.V2NIM_CONVERSATION_TYPE_P2P;
            case "2": return V2NIMConversationType.V2NIM_CONVERSATION_TYPE_TEAM;
            case "3": return V2NIMConversationType.V2NIM_CONVERSATION_TYPE_SUPER_TEAM;
            default: return V2NIMConversationType.V2NIM_CONVERSATION_TYPE_UNKNOWN;
        }
    }
}
