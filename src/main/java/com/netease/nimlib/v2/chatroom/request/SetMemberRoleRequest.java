/*
 * Packs one caller-supplied NotificationPacket as the entire body of the service 36, command 38
 * request and logs it between protocol markers.
 */
package com.netease.nimlib.v2.chatroom.request;

import com.netease.nimlib.chatroom.request.ChatroomRequest;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.packet.marshal.Pack;
import com.netease.nimlib.push.packet.property.NotificationPacket;

public class SetMemberRoleRequest extends ChatroomRequest {

    private NotificationPacket property;

    public SetMemberRoleRequest(NotificationPacket property) {
        this.property = property;
    }

    @Override
    public Pack packRequest() {
        Pack op = new Pack();
        // The body holds only this one property map, so the caller decides which keys it carries.
        // The log lines use the same service and command ids that the getters below return.
        op.putProperty(property);
        NimLog.logProtocol("************ V2SetChatroomMemberRoleRequest begin ****************");
        NimLog.logRequestProperty(getServiceId(), getCommandId(), "property", property);
        NimLog.logProtocol("************ V2SetChatroomMemberRoleRequest end ****************");
        return op;
    }

    @Override
    public byte getServiceId() {
        return 36;
    }

    @Override
    public byte getCommandId() {
        return 38;
    }
}
