/*
 * Builds the request for service 36, command 39, which sets or clears a blocked flag on a chatroom
 * member. It packs the target account, the flag and the notification extension in a fixed order,
 * then logs each field.
 */
package com.netease.nimlib.v2.chatroom.request;

import com.netease.nimlib.chatroom.request.ChatroomRequest;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.packet.marshal.Pack;

public class SetMemberBlockedRequest extends ChatroomRequest {

    private String targetAccount;
    private boolean blocked;
    private String notifyExtension;

    public SetMemberBlockedRequest(String targetAccount, boolean isSet, String notifyExtension) {
        this.targetAccount = targetAccount;
        this.blocked = isSet;
        this.notifyExtension = notifyExtension;
    }

    @Override
    public Pack packRequest() {

        Pack op = new Pack();
        // These three puts make up the whole body layout. The packed data carries no field labels,
        // so reordering them changes which value lands in which position.
        op.putString(targetAccount);
        op.putBoolean(blocked);
        op.putString(notifyExtension);

        NimLog.logProtocol("************ V2SetChatroomMemberBlockedRequest begin ****************");
        NimLog.logRequestField(getServiceId(), getCommandId(), "targetAccount = " + targetAccount);
        NimLog.logRequestField(getServiceId(), getCommandId(), "isSet = " + blocked);
        NimLog.logRequestField(getServiceId(), getCommandId(), "notifyExtension = " + notifyExtension);
        NimLog.logProtocol("************ V2SetChatroomMemberBlockedRequest end ****************");

        return op;
    }

    @Override
    public byte getServiceId() {
        return 36;
    }

    @Override
    public byte getCommandId() {
        return 39;
    }
}
