/*
 * A mutable holder for one custom notification: sender and receiver ids, conversation type,
 * timestamp, text content and four optional config objects. Code that builds the notification
 * fills it through the public setters, and readers use the getters from the SDK interface, which
 * hand back exactly what was stored. There is no validation and no synchronization, so a populated
 * instance should not be changed while other threads read it. The only logic is in toString, which
 * has two output forms chosen by the log debug flag.
 */
package com.netease.nimlib.v2.notification;

import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.util.MaskUtils;
import com.netease.nimlib.sdk.v2.conversation.enums.V2NIMConversationType;
import com.netease.nimlib.sdk.v2.notification.V2NIMCustomNotification;
import com.netease.nimlib.sdk.v2.notification.config.V2NIMNotificationAntispamConfig;
import com.netease.nimlib.sdk.v2.notification.config.V2NIMNotificationConfig;
import com.netease.nimlib.sdk.v2.notification.config.V2NIMNotificationPushConfig;
import com.netease.nimlib.sdk.v2.notification.config.V2NIMNotificationRouteConfig;

public class CustomNotificationImpl implements V2NIMCustomNotification {

    private String senderId;
    private String receiverId;
    private V2NIMConversationType conversationType;
    /**
     * Stored exactly as passed to setTimestamp; nothing here checks or converts it, and it stays 0
     * until set.
     */
    private long timestamp;
    private String content;
    /**
     * Each of the four config references may stay null, and toString then prints "null" for it.
     */
    private V2NIMNotificationConfig notificationConfig;
    private V2NIMNotificationPushConfig pushConfig;
    private V2NIMNotificationAntispamConfig antispamConfig;
    private V2NIMNotificationRouteConfig routeConfig;


    @Override
    public String getSenderId() {
        return senderId;
    }

    @Override
    public String getReceiverId() {
        return receiverId;
    }

    @Override
    public V2NIMConversationType getConversationType() {
        return conversationType;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public V2NIMNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    @Override
    public V2NIMNotificationPushConfig getPushConfig() {
        return pushConfig;
    }

    @Override
    public V2NIMNotificationAntispamConfig getAntispamConfig() {
        return antispamConfig;
    }

    @Override
    public V2NIMNotificationRouteConfig getRouteConfig() {
        return routeConfig;
    }

    /**
     * Setters store the reference as given, with no copy and no null check, so later changes to a
     * passed config object show through the getters.
     */
    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setConversationType(V2NIMConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setNotificationConfig(V2NIMNotificationConfig notificationConfig) {
        this.notificationConfig = notificationConfig;
    }

    public void setPushConfig(V2NIMNotificationPushConfig pushConfig) {
        this.pushConfig = pushConfig;
    }

    public void setAntispamConfig(V2NIMNotificationAntispamConfig antispamConfig) {
        this.antispamConfig = antispamConfig;
    }

    public void setRouteConfig(V2NIMNotificationRouteConfig routeConfig) {
        this.routeConfig = routeConfig;
    }

    /**
     * Both branches print the same fields in the same order, and only content differs, so a change
     * to the field list must be made in both.
     */
    @Override
    public String toString() {
        // Checked on every call, so flipping debug mode at runtime changes the output of existing
        // instances. In debug mode content is printed raw, and otherwise it goes through
        // MaskUtils.mask.
        if (NimLog.isDebug()) {
            return "V2NIMCustomNotification{" +
                    "senderId='" + senderId + '\'' +
                    ", receiverId='" + receiverId + '\'' +
                    ", conversationType=" + conversationType +
                    ", timestamp=" + timestamp +
                    ", content='" + content + '\'' +
                    ", notificationConfig=" + notificationConfig +
                    ", pushConfig=" + pushConfig +
                    ", antispamConfig=" + antispamConfig +
                    ", routeConfig=" + routeConfig +
                    '}';
        }
        // Outside debug mode the content is masked
        return "V2NIMCustomNotification{" +
                "senderId='" + senderId + '\'' +
                ", receiverId='" + receiverId + '\'' +
                ", conversationType=" + conversationType +
                ", timestamp=" + timestamp +
                ", content='" + MaskUtils.mask(content) + '\'' +
                ", notificationConfig=" + notificationConfig +
                ", pushConfig=" + pushConfig +
                ", antispamConfig=" + antispamConfig +
                ", routeConfig=" + routeConfig +
                '}';
    }
}
