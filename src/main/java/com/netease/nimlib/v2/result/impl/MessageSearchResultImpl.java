/*
 * An immutable page of message search results: a count, per-conversation items, a next-page token
 * and a more-pages flag. Each item, built by the nested MessageSearchItemImpl, holds one
 * conversation id, its matching messages and its own count. All values come in through the
 * constructors and are only read afterwards.
 */
package com.netease.nimlib.v2.result.impl;

import com.netease.nimlib.util.CollectionUtils;
import com.netease.nimlib.sdk.v2.message.V2NIMMessage;
import com.netease.nimlib.sdk.v2.message.result.V2NIMMessageSearchResult;

import java.util.List;

public class MessageSearchResultImpl implements V2NIMMessageSearchResult {

    private final int count;
    private final List<MessageSearchItemImpl> items;
    private final String nextPageToken;
    private final boolean more;

    /**
     * Produces an empty result: count 0, null items, null token and more set to false.
     */
    private MessageSearchResultImpl() {
        this(0, null, null, false);
    }

    public MessageSearchResultImpl(int count, List<MessageSearchItemImpl> items, String nextPageToken, boolean more) {
        this.count = count;
        this.items = items;
        this.nextPageToken = nextPageToken;
        this.more = more;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public List<V2NIMMessageSearchItem> getItems() {
        // Builds a fresh list on each call by passing items through CollectionUtils.transform and
        // casting each element to the interface type. Changes to the returned list are not stored
        // back into this result.
        return CollectionUtils.transform(items, new CollectionUtils.Transformer() {
            @Override
            public Object transform(Object item) {
                return (V2NIMMessageSearchItem) (MessageSearchItemImpl) item;
            }
        });
    }

    @Override
    public String getNextPageToken() {
        return nextPageToken;
    }

    @Override
    public boolean hasMore() {
        return more;
    }

    /**
     * The more flag is not printed. Items are joined with newlines, so a two-item result spans
     * several lines.
     */
    @Override
    public String toString() {
        return "V2NIMMessageSearchResultImpl{" +
                "count=" + count +
                ", items=" + CollectionUtils.join(items, "\n") +
                ", nextPageToken='" + nextPageToken + '\'' +
                '}';
    }

    /**
     * A single search hit group. The count is stored separately from messages, so it need not
     * equal messages.size().
     */
    public static class MessageSearchItemImpl implements V2NIMMessageSearchResult.V2NIMMessageSearchItem {
        private final String conversationId;
        private final List<V2NIMMessage> messages;
        private final int count;

        public MessageSearchItemImpl(String conversationId, List<V2NIMMessage> messages, int count) {
            this.conversationId = conversationId;
            this.messages = messages;
            this.count = count;
        }

        @Override
        public String getConversationId() {
            return conversationId;
        }

        @Override
        public List<V2NIMMessage> getMessages() {
            return messages;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public String toString() {
            return "V2NIMMessageSearchItemImpl{" +
                    "conversationId='" + conversationId + '\'' +
                    ", messages=" + messages +
                    ", count=" + count +
                    '}';
        }
    }
}
