/*
 * Holds one chatroom configuration record decoded from a NotificationPacket. parse reads numbered
 * fields 1 to 7 into a new instance through the setters, and copy carries every field over to
 * another instance. Tags and interval are the only fields reshaped on the way in; the other fields
 * are stored as read.
 */
package com.netease.nimlib.v2.chatroom.config;

import android.text.TextUtils;

import com.netease.nimlib.push.packet.marshal.NotificationPacket;

import java.util.Arrays;
import java.util.List;

public class ChatroomConfig {

    private boolean enabled = false;
    private List<String> tags = null;
    private long timestamp = 0;
    private long interval = 0;
    private int priority = 0;
    private String host = null;
    private int type = 0;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Copies field by field. The tags list is passed by reference, so both instances share one
     * List object, and any change made to it through either instance is seen by the other.
     */
    public ChatroomConfig copy() {
        ChatroomConfig newConfig = new ChatroomConfig();
        newConfig.setEnabled(this.enabled);
        newConfig.setTags(this.tags);
        newConfig.setTimestamp(this.timestamp);
        newConfig.setInterval(this.interval);
        newConfig.setPriority(this.priority);
        newConfig.setHost(this.host);
        newConfig.setType(this.type);
        return newConfig;
    }

    /**
     * Builds a fresh config from packet keys 1 to 7. Any value above zero in key 1 counts as
     * enabled, so 0 and negative values give false. The seconds value in key 4 is multiplied by
     * 1000L, so the product is computed in long arithmetic: 30 becomes 30000, and large counts do
     * not wrap as an int would.
     */
    public static ChatroomConfig parse(NotificationPacket packet) {
        ChatroomConfig taChatroomChatroomConfig = new ChatroomConfig();
        taChatroomChatroomConfig.setEnabled(packet.getInteger(1) > 0);
        if (packet.has(2)) {
            String tags = packet.getString(2);
            // When key 2 is absent or holds an empty string, tags stays null rather than becoming
            // an empty list, so callers of getTags must handle null.
            if(!TextUtils.isEmpty(tags)){
                // tags are sent as a single '|'-separated string
                List<String> tagList = Arrays.asList(tags.split("\\|"));
                // The bar is escaped because String.split takes a regex, so "a|b|c" gives [a, b,
                // c]. The list from Arrays.asList is fixed-size, so calling add or remove on it
                // throws.
                taChatroomChatroomConfig.setTags(tagList);
            }
        }
        taChatroomChatroomConfig.setTimestamp(packet.getLong(3));
        // interval arrives in seconds, stored in milliseconds
        taChatroomChatroomConfig.setInterval(packet.getInteger(4) * 1000L);
        taChatroomChatroomConfig.setPriority(packet.getInteger(5));
        taChatroomChatroomConfig.setHost(packet.getString(6));
        taChatroomChatroomConfig.setType(packet.getInteger(7));
        return taChatroomChatroomConfig;
    }

}
