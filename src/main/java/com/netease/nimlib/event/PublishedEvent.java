/*
 * Builds an Event either by copying the caller-settable parts of another Event or by reading
 * tagged fields out of a NotificationPacket. The packet path overwrites only the fields whose tags
 * are present. It also turns the JSON text under tag 14 into a map with integer keys.
 */
package com.netease.nimlib.event;

import com.netease.nimlib.push.packet.pack.NotificationPacket;
import com.netease.nimlib.sdk.event.model.Event;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishedEvent extends Event {

    /**
     * Passes type, value and expiry through the superclass constructor, then copies config and the
     * two flags. The event id, publish time and publisher fields are not copied, so the id has to
     * be set afterwards through setEventId.
     */
    public PublishedEvent(Event e) {
        super(e.getEventType(), e.getEventValue(), e.getExpiry());
        setConfig(e.getConfig());
        setSyncSelfEnable(e.isSyncSelfEnable());
        setBroadcastOnlineOnly(e.isBroadcastOnlineOnly());
    }

    /**
     * The implicit no-argument superclass constructor runs first, so any tag the packet lacks
     * keeps that constructor's default.
     */
    public PublishedEvent(NotificationPacket packet) {
        parseFrom(packet);
    }

    public void parseFrom(NotificationPacket packet) {
        // 按协议标签号读取各字段，只覆盖包中存在的字段
        if (packet.has(1)) {
            this.eventType = packet.getInteger(1);
        }
        if (packet.has(2)) {
            this.eventValue = packet.getInteger(2);
        }
        if (packet.has(3)) {
            this.eventId = packet.getString(3);
        }
        if (packet.has(4)) {
            this.config = packet.getString(4);
        }
        if (packet.has(5)) {
            this.expiry = packet.getLong(5);
        }
        if (packet.has(10)) {
            this.publishTime = packet.getLong(10);
        }
        if (packet.has(103)) {
            this.publisherAccount = packet.getString(103);
        }
        if (packet.has(12)) {
            this.publisherClientType = packet.getInteger(12);
        }
        if (packet.has(13)) {
            this.nimConfig = packet.getString(13);
        }
        if (packet.has(14)) {
            // The raw string is stored before parsing, so it stays available even when the JSON
            // cannot be parsed.
            this.multiClientConfig = packet.getString(14);
            parseMultiClientConfig();
        }
    }

    /**
     * A null string leaves any existing map untouched; otherwise the map is replaced. Each JSON
     * key is converted with Integer.valueOf, so {"1":"a","2":"b"} yields {1:"a", 2:"b"}. A parse
     * error is printed and leaves only the entries added before it. A key that is not a decimal
     * integer throws NumberFormatException, which this method does not catch.
     */
    private void parseMultiClientConfig() {
        if (multiClientConfig == null) {
            return;
        }

        multiClientConfigMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(multiClientConfig);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                if (value == null) {
                    continue;
                }
                Integer integerKey = Integer.valueOf(key);
                multiClientConfigMap.put(integerKey, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
}
