/*
 * An immutable pair holding a collection page and the total count. The total is kept as a long but
 * exposed through the interface as an int.
 */
package com.netease.nimlib.v2.result.impl;

import com.netease.nimlib.sdk.v2.message.V2NIMCollection;
import com.netease.nimlib.sdk.v2.message.result.V2NIMCollectionListResult;

import java.util.List;

public class CollectionListResultImpl implements V2NIMCollectionListResult {

    private final long totalCount;
    private final List<V2NIMCollection> collectionList;

    public CollectionListResultImpl(long totalCount, List<V2NIMCollection> collectionList) {
        this.totalCount = totalCount;
        this.collectionList = collectionList;
    }

    @Override
    public int getTotalCount() {
        // The narrowing cast keeps only the low 32 bits. For example, 4294967301 becomes 5, while
        // toString still prints the full long value.
        return (int) totalCount;
    }

    @Override
    public List<V2NIMCollection> getCollectionList() {
        return collectionList;
    }

    @Override
    public String toString() {
        return "V2NIMCollectionListResultImpl{" +
                "totalCount=" + totalCount +
                ", collectionList=" + collectionList +
                '}';
    }
}
