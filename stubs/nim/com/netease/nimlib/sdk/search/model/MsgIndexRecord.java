// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.search.model;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import java.util.ArrayList;
import java.util.List;

/** A message found by a text search, with where the query occurs in its text. */
public class MsgIndexRecord implements java.io.Serializable {
    private final IMMessage message;
    private final String query;

    public MsgIndexRecord(IMMessage message, String query) { this.message = message; this.query = query; }
    public IMMessage getMessage() { return message; }
    public String getText() { return message.getContent(); }

    public List<RecordHitInfo> cloneHitInfo() {
        List<RecordHitInfo> hits = new ArrayList<>();
        String text = getText();
        if (text == null || query == null || query.isEmpty()) return hits;
        for (int i = text.indexOf(query); i >= 0; i = text.indexOf(query, i + query.length()))
            hits.add(new RecordHitInfo(i, i + query.length()));
        return hits;
    }
}
