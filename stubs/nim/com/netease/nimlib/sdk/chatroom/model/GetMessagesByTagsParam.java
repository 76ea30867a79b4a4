// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.chatroom.model;

import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import java.util.List;

public class GetMessagesByTagsParam implements java.io.Serializable {
    private final long roomId;
    private final List<String> tags;
    private List<MsgTypeEnum> types;
    private Long fromTime;
    private Long toTime;
    private Integer limit;
    private boolean reverse;

    public GetMessagesByTagsParam(long roomId, List<String> tags) { this.roomId = roomId; this.tags = tags; }
    public long getRoomId() { return roomId; }
    public List<String> getTags() { return tags; }
    public List<MsgTypeEnum> getTypes() { return types; }
    public void setTypes(List<MsgTypeEnum> types) { this.types = types; }
    public Long getFromTime() { return fromTime; }
    public void setFromTime(Long fromTime) { this.fromTime = fromTime; }
    public Long getToTime() { return toTime; }
    public void setToTime(Long toTime) { this.toTime = toTime; }
    public Integer getLimit() { return limit; }
    public void setLimit(Integer limit) { this.limit = limit; }
    public boolean isReverse() { return reverse; }
    public void setReverse(boolean reverse) { this.reverse = reverse; }
}
