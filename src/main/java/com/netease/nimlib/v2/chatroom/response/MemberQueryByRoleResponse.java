/*
 * Decodes the reply registered for service 36, command 37. The reply holds a result code, a
 * description and a count-prefixed list of property maps, which are stored for the getters.
 * unpackBody must run first; until then the getters return field defaults (false or null).
 */
package com.netease.nimlib.v2.chatroom.response;

import com.netease.nimlib.biz.annotation.ResponseCommand;
import com.netease.nimlib.chatroom.response.ChatroomResponse;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.packet.Packet;
import com.netease.nimlib.push.packet.marshal.PackHelper;
import com.netease.nimlib.push.packet.marshal.Unpack;
import com.netease.nimlib.push.packet.property.NotificationPacket;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询聊天室房间指定角色信息的响应报文
 */
@ResponseCommand(service = 36, commands = "37")
public class MemberQueryByRoleResponse extends ChatroomResponse {

    private boolean success;
    private String description;
    private List<NotificationPacket> members;

    @Override
    public Unpack unpackBody(Unpack insp) throws Exception {
        int code = insp.popInt();
        // Only a code of 0 counts as success. Any other value leaves success false, but the
        // description and list are still read, so a failure reply must carry them too.
        success = (code == 0);
        description = insp.popString();
        int size = insp.popVarInt();
        // The count is read as a variable-length int. A count of 0 gives an empty list, not null.
        // The loop pops exactly that many properties in wire order, so a short body throws out of
        // unpackBody.
        members = new ArrayList<>(size);
        for (int index = 0; index < size; ++index) {
            NotificationPacket property = PackHelper.unpackProperty(insp);
            members.add(property);
        }
        // When no packet is attached, logging is skipped, but the parsed fields are still kept.
        Packet response = getPacket();
        if (response != null) {
            NimLog.logProtocol("************ V2ChatroomMemberQueryByRoleResponse begin ****************");
            NimLog.logResponseProperty(response.getResponseCode(), response.getServiceId(), response.getCommandId(), "result", members);
            NimLog.logProtocol("************ V2ChatroomMemberQueryByRoleResponse end ****************");
        }
        return null;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSuccess() {
        return success;
    }

    public List<NotificationPacket> getMembers() {
        return members;
    }
}
