/*
 * Decodes a chatroom response whose entire body is one property map. It keeps the map for
 * getProperty and logs it when a packet is attached.
 */
package com.netease.nimlib.v2.chatroom.response;

import com.netease.nimlib.chatroom.response.ChatroomResponse;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.marshal.PackHelper;
import com.netease.nimlib.push.packet.marshal.Unpack;
import com.netease.nimlib.push.packet.property.NotificationPacket;

public class MemberResponse extends ChatroomResponse {

    private NotificationPacket property;

    @Override
    public Unpack unpackBody(Unpack insp) throws Exception {
        property = PackHelper.unpackProperty(insp);
        // The property has already been stored before this check, so a missing packet affects only
        // the log output.
        Packet response = getPacket();
        if (response != null) {
            NimLog.logProtocol("************ V2ChatroomMemberResponse begin ****************");
            NimLog.logResponseProperty(response.getResponseCode(), response.getServiceId(), response.getCommandId(), "property", property);
            NimLog.logProtocol("************ V2ChatroomMemberResponse end ****************");
        }
        return null;
    }

    public NotificationPacket getProperty() {
        return property;
    }
}
