/*
 * Packs the push-token upload request. The packet holds the token name, the token, an integer 0,
 * and the token extra, in that order. It is sent with command id 1 and a service id taken from the
 * payload.
 */
package com.netease.nimlib.mixpush.token;

import com.netease.nimlib.biz.request.SessionAckRequest;
import com.netease.nimlib.mixpush.model.MixPushConfig;
import com.netease.nimlib.push.packet.data.NotificationPacket;
import com.netease.nimlib.push.packet.pack.PushRequestPacket;
import com.netease.nimlib.v2.protocol.ProtocolUtils;

public class MixPushTokenRequest extends SessionAckRequest {

    private MixPushConfig config;

    public MixPushTokenRequest(MixPushConfig config) {
        this.config = config;
    }

    @Override
    public PushRequestPacket packRequest() {
        PushRequestPacket packet = new PushRequestPacket();
        // With no config, the name, token and extra are all sent as empty strings in the same
        // order.
        if (config == null) {
            packet.putString("");
            packet.putString("");
            packet.putInt(0);
            packet.putString("");
        } else {
            packet.putString(config.getTokenName());
            packet.putString(config.getToken());
            packet.putInt(0);
            // The extra is wrapped in its own NotificationPacket under key 1, not written as a
            // bare string.
            NotificationPacket tokenExtraPacket = new NotificationPacket();
            tokenExtraPacket.put(1, config.getTokenExtra());
            packet.putPacket(tokenExtraPacket);
        }
        return packet;
    }

    @Override
    public byte getCommandId() {
        return 1;
    }

    @Override
    public byte getServiceId() {
        // The service id depends on the payload set on this request, so the payload must be
        // assigned before this is read.
        return ProtocolUtils.toServiceId(getPayload());
    }

    public MixPushConfig getConfig() {
        return config;
    }
}
