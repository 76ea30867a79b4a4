// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.message.option;

import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageQueryDirection;

/** Which messages of a conversation to list: time window, direction, how many. */
public class V2NIMMessageListOption implements java.io.Serializable {
    private final String conversationId;
    private int limit = 50;
    private long beginTime;
    private long endTime;
    private V2NIMMessageQueryDirection direction = V2NIMMessageQueryDirection.V2NIM_QUERY_DIRECTION_DESC;

    private V2NIMMessageListOption(String conversationId) { this.conversationId = conversationId; }
    public String getConversationId() { return conversationId; }
    public int getLimit() { return limit; }
    public long getBeginTime() { return beginTime; }
    public long getEndTime() { return endTime; }
    public V2NIMMessageQueryDirection getDirection() { return direction; }

    public static final class V2NIMMessageListOptionBuilder {
        private final V2NIMMessageListOption option;

        private V2NIMMessageListOptionBuilder(String conversationId) { option = new V2NIMMessageListOption(conversationId); }
        public static V2NIMMessageListOptionBuilder builder(String conversationId) { return new V2NIMMessageListOptionBuilder(conversationId); }
        public V2NIMMessageListOptionBuilder withLimit(int limit) { option.limit = limit; return this; }
        public V2NIMMessageListOptionBuilder withBeginTime(long beginTime) { option.beginTime = beginTime; return this; }
        public V2NIMMessageListOptionBuilder withEndTime(long endTime) { option.endTime = endTime; return this; }
        public V2NIMMessageListOptionBuilder withDirection(V2NIMMessageQueryDirection direction) { option.direction = direction; return this; }
        public V2NIMMessageListOption build() { return option; }
    }
}
