/*
 * A fixed pair holding a page of messages and the anchor message given to the constructor. The
 * list and anchor are returned as stored.
 */
package com.netease.nimlib.v2.result.impl;

import com.netease.nimlib.sdk.v2.message.V2NIMMessage;
import com.netease.nimlib.sdk.v2.message.result.V2NIMMessageListResult;

import java.util.List;

public class MessageListResultImpl implements V2NIMMessageListResult {

    private final List<V2NIMMessage> messages;
    private final V2NIMMessage anchorMessage;

    public MessageListResultImpl(List<V2NIMMessage> messages, V2NIMMessage anchorMessage) {
        this.messages = messages;
        this.anchorMessage = anchorMessage;
    }

    @Override
    public List<V2NIMMessage> getMessages() {
        return messages;
    }

    @Override
    public V2NIMMessage getAnchorMessage() {
        return anchorMessage;
    }

    @Override
    public boolean hasMore() {
        // Derived only from whether the page is empty, not from a page size. A page of one message
        // gives true, and an empty list or null gives false.
        return messages != null && !messages.isEmpty();
    }
}
