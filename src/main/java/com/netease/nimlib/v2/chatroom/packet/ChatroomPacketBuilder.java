/*
 * Converts chatroom option and parameter objects into NotificationPacket instances keyed by small
 * integer tags, with one static builder per request type. A key number has meaning only within its
 * own packet layout, so the same number carries different fields in different builders. For null
 * input, toAntispamPacket returns null and every other builder returns an empty packet. Lists
 * become JSON array strings or comma-joined text, and booleans and the query direction become 1 or
 * 0.
 */
package com.netease.nimlib.v2.chatroom.packet;

import android.text.TextUtils;

import com.netease.nimlib.utils.CollectionUtils;
import com.netease.nimlib.push.packet.model.NotificationPacket;
import com.netease.nimlib.sdk.v2.chatroom.config.V2NIMChatroomLocationConfig;
import com.netease.nimlib.sdk.v2.chatroom.enums.V2NIMChatroomMemberRole;
import com.netease.nimlib.sdk.v2.chatroom.model.V2NIMLocationInfo;
import com.netease.nimlib.sdk.v2.chatroom.option.V2NIMChatroomMemberQueryOption;
import com.netease.nimlib.sdk.v2.chatroom.option.V2NIMChatroomTagMemberOption;
import com.netease.nimlib.sdk.v2.chatroom.option.V2NIMChatroomTagMessageOption;
import com.netease.nimlib.sdk.v2.chatroom.params.V2NIMChatroomMemberRoleUpdateParams;
import com.netease.nimlib.sdk.v2.chatroom.params.V2NIMChatroomSelfMemberUpdateParams;
import com.netease.nimlib.sdk.v2.chatroom.params.V2NIMChatroomTagsUpdateParams;
import com.netease.nimlib.sdk.v2.chatroom.params.V2NIMChatroomUpdateParams;
import com.netease.nimlib.sdk.v2.common.V2NIMAntispamConfig;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageQueryDirection;
import com.netease.nimlib.sdk.v2.message.enums.V2NIMMessageType;

import java.util.List;

import org.json.JSONArray;

public class ChatroomPacketBuilder {

    /**
     * 将 V2NIMChatroomTagMessageOption 转换成 NotificationPacket
     *
     * @param option V2NIMChatroomTagMessageOption
     * @return NotificationPacket
     */
    public static NotificationPacket toTagMessageOptionPacket(V2NIMChatroomTagMessageOption option) {
        NotificationPacket packet = new NotificationPacket();
        if (option == null) {
            return packet;
        }
        // Null tags are skipped, and key 1 is written even when no tags remain. A null or empty
        // tag list is therefore sent as "[]", and tags ["a", null, "b"] become ["a","b"].
        JSONArray tagArray = new JSONArray();
        List<String> tags = option.getTags();
        if (CollectionUtils.isNotEmpty(tags)) {
            for (String tag : tags) {
                if (tag != null) {
                    tagArray.put(tag);
                }
            }
        }
        packet.put(1, tagArray.toString());

        // Message types are sent by their numeric getValue(), with the same null filtering and the
        // same "[]" when there are none.
        JSONArray typeArray = new JSONArray();
        List<V2NIMMessageType> types = option.getMessageTypes();
        if (CollectionUtils.isNotEmpty(types)) {
            for (V2NIMMessageType type : types) {
                if (type != null) {
                    typeArray.put(type.getValue());
                }
            }
        }
        packet.put(2, typeArray.toString());

        // The limit is unboxed, so the option must carry a non-null limit. Direction is 1 only for
        // descending, and any other value, null included, gives 0.
        packet.put(3, option.getBeginTime());
        packet.put(4, option.getEndTime());
        packet.put(5, option.getLimit().intValue());
        packet.put(6, option.getDirection() == V2NIMMessageQueryDirection.V2NIM_QUERY_DIRECTION_DESC ? 1 : 0);

        return packet;
    }

    /**
     * 将 V2NIMChatroomUpdateParams 转换成 NotificationPacket
     *
     * @param params V2NIMChatroomUpdateParams
     * @return NotificationPacket
     */
    public static NotificationPacket toChatroomUpdatePacket(V2NIMChatroomUpdateParams params) {
        NotificationPacket packet = new NotificationPacket();
        if (params == null) {
            return packet;
        }
        // Keys 3 to 5 are written as returned, with no null checks. The extension at key 12 is
        // added only when it is non-null.
        packet.put(3, params.getRoomName());
        packet.put(4, params.getAnnouncement());
        packet.put(5, params.getLiveUrl());
        String extension = params.getServerExtension();
        if (extension != null) {
            packet.put(12, extension);
        }
        return packet;
    }

    /**
     * 将 V2NIMAntispamConfig 转换成 NotificationPacket
     *
     * @param antispamConfig V2NIMAntispamConfig
     * @return NotificationPacket
     */
    public static NotificationPacket toAntispamPacket(V2NIMAntispamConfig antispamConfig) {
        // A null config yields null rather than an empty packet, so callers must check the result.
        // A null or empty business id yields a packet with no fields.
        if (antispamConfig == null) {
            return null;
        }
        NotificationPacket packet = new NotificationPacket();

        String businessId = antispamConfig.getAntispamBusinessId();
        if (!TextUtils.isEmpty(businessId)) {
            packet.put(1, businessId);
        }
        return packet;
    }

    /**
     * 将 V2NIMChatroomSelfMemberUpdateParams 转换成 NotificationPacket
     *
     * @param params V2NIMChatroomSelfMemberUpdateParams
     * @return NotificationPacket
     */
    public static NotificationPacket toSelfMemberUpdatePacket(V2NIMChatroomSelfMemberUpdateParams params) {
        NotificationPacket packet = new NotificationPacket();
        if (params == null) {
            return packet;
        }
        // All three fields go in unconditionally.
        packet.put(5, params.getRoomNick());
        packet.put(6, params.getRoomAvatar());
        packet.put(7, params.getServerExtension());
        return packet;
    }

    /**
     * 将 V2NIMChatroomLocationConfig 转换成 NotificationPacket
     *
     * @param locationConfig V2NIMChatroomLocationConfig
     * @return NotificationPacket
     */
    public static NotificationPacket toLocationPacket(V2NIMChatroomLocationConfig locationConfig) {
        NotificationPacket packet = new NotificationPacket();
        if (locationConfig == null) {
            return packet;
        }
        // Each coordinate and the distance is added on its own, so a missing value leaves its key
        // out. A config with only a distance of 100.0 gives a packet holding just key 4 = 100.0.
        V2NIMLocationInfo locationInfo = locationConfig.getLocationInfo();
        if (locationInfo != null) {
            Double x = locationInfo.getX();
            if (x != null) {
                packet.put(1, x.doubleValue());
            }
            Double y = locationInfo.getY();
            if (y != null) {
                packet.put(2, y.doubleValue());
            }
            Double z = locationInfo.getZ();
            if (z != null) {
                packet.put(3, z.doubleValue());
            }
        }
        Double distance = locationConfig.getDistance();
        if (distance != null) {
            packet.put(4, distance.doubleValue());
        }
        return packet;
    }

    /**
     * 将 V2NIMChatroomTagsUpdateParams 转换成 NotificationPacket
     *
     * @param params V2NIMChatroomTagsUpdateParams
     * @return NotificationPacket
     */
    public static NotificationPacket toTagsUpdatePacket(V2NIMChatroomTagsUpdateParams params) {
        NotificationPacket packet = new NotificationPacket();
        if (params == null) {
            return packet;
        }

        // A null list omits key 1, but an empty list is still sent as "[]". Elements are copied
        // without the null filtering used for message tags.
        List<String> tags = params.getTags();
        if (tags != null) {
            JSONArray tagArray = new JSONArray(tags);
            packet.put(1, tagArray.toString());
        }

        String toTags = params.getNotifyTargetTags();
        // Only null is excluded, so an empty target string is still sent.
        if (toTags != null) {
            packet.put(2, toTags);
        }

        // The notify flag is always present as 1 or 0. The extension at key 4 is dropped when it
        // is null or empty.
        packet.put(3, params.isNotificationEnabled() ? 1 : 0);


        String attach = params.getNotificationExtension();
        if (!TextUtils.isEmpty(attach)) {
            packet.put(4, attach);
        }

        return packet;
    }

    /**
     * 将 V2NIMChatroomMemberQueryOption 转换成 NotificationPacket
     *
     * @param option V2NIMChatroomMemberQueryOption
     * @return NotificationPacket
     */
    public static NotificationPacket toMemberQueryPacket(V2NIMChatroomMemberQueryOption option) {
        NotificationPacket packet = new NotificationPacket();
        if (option == null) {
            return packet;
        }

        // Roles are joined by their getValue() with commas and no spaces, so roles with values 0
        // and 2 would read "0,2". Key 1 is absent when the list is empty.
        List<V2NIMChatroomMemberRole> memberRoles = option.getMemberRoles();
        if (CollectionUtils.isNotEmpty(memberRoles)) {
            StringBuilder types = new StringBuilder();
            for (int i = 0; i < memberRoles.size(); i++) {
                if (i > 0) {
                    types.append(",");
                }
                types.append(memberRoles.get(i).getValue());
            }
            packet.put(1, types.toString());
        }

        // The three filters are always sent as 1 or 0. The page token and limit are passed as
        // returned.
        packet.put(2, option.isOnlyBlocked() ? 1 : 0);
        packet.put(3, option.isOnlyChatBanned() ? 1 : 0);
        packet.put(4, option.isOnlyOnline() ? 1 : 0);
        packet.put(5, option.getPageToken());
        packet.put(6, option.getLimit());

        return packet;
    }

    /**
     * 将 V2NIMChatroomMemberRoleUpdateParams 转换成 NotificationPacket
     *
     * @param accountId          accountId
     * @param memberRoleOptional V2NIMChatroomMemberRoleUpdateParams
     * @return NotificationPacket
     */
    public static NotificationPacket toMemberRoleUpdatePacket(String accountId, V2NIMChatroomMemberRoleUpdateParams memberRoleOptional) {
        NotificationPacket packet = new NotificationPacket();
        // With null params the packet stays empty, so accountId is not sent either. Otherwise a
        // role is required, because its getValue() is read directly.
        if (memberRoleOptional == null) {
            return packet;
        }
        packet.put(1, accountId);
        packet.put(2, memberRoleOptional.getMemberRole().getValue());
        // The level is sent only when set, and the extension at key 4 has no null check.
        if (memberRoleOptional.getMemberLevel() != null) {
            packet.put(3, memberRoleOptional.getMemberLevel().intValue());
        }
        packet.put(4, memberRoleOptional.getNotificationExtension());
        return packet;
    }

    /**
     * 将 V2NIMChatroomTagMemberOption 转换成 NotificationPacket
     *
     * @param option V2NIMChatroomTagMemberOption
     * @return NotificationPacket
     */
    public static NotificationPacket toTagMemberPacket(V2NIMChatroomTagMemberOption option) {
        NotificationPacket packet = new NotificationPacket();
        if (option == null) {
            return packet;
        }
        // The tag, page token and limit are copied into keys 1 to 3 without checks.
        packet.put(1, option.getTag());
        packet.put(2, option.getPageToken());
        packet.put(3, option.getLimit());
        return packet;
    }
}
