/*
 * Supplies the text and extra payload for offline push notifications of an IM message.
 * getPushContent turns the message into a short preview, prefixed with the sender's name in team
 * chats and capped at 50 characters. getPushPayload builds a map with the session id and type, a
 * title, an avatar and a collapse id, then adds one entry per device-vendor channel whose click
 * action reopens the same session.
 */
package com.netease.nim.demo.mixpush;

import com.alibaba.android.arouter.utils.TextUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.ixtavan.tata.message.R;
import com.netease.nim.demo.session.extension.CustomAttachment;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.business.session.helper.MessageHelper;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class BJHLDemoPushContentProvider implements CustomPushContentProvider {

    public static String TAG = BJHLDemoPushContentProvider.class.getSimpleName();

    /**
     * For team messages the preview is rebuilt as the sender's real name, a full-width colon, then
     * the formatted text. Anything longer than 50 characters is cut to 47 plus "...", so a
     * 60-character preview becomes exactly 50; an empty preview is logged and returned as an empty
     * string.
     */
    @Override
    public String getPushContent(IMMessage message) {
        String content = formatPushContent(message);
        if (message.getSessionType() == SessionTypeEnum.Team){
            content = UserInfoHelper.getUserRealName(message.getFromAccount()) + "：" + formatPushContent(message);
        }

        if (TextUtils.isEmpty(content)){
            Blog.e(TAG, "PushContent is error! message:" + message.getUuid());
            return "";
        }
        if(content.length() > 50){
            return content.substring(0, 47) + "...";
        }
        return content;
    }

    /**
     * Media and location messages never expose their payload, only a localized placeholder. Custom
     * messages delegate to their attachment, which must be a CustomAttachment or the cast fails;
     * every other type, such as text, returns the raw content.
     */
    private String formatPushContent(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.audio) {
            return NimUIKit.getContext().getString(R.string.nim_status_bar_audio_message);
        } else if (message.getMsgType() == MsgTypeEnum.image) {
            return NimUIKit.getContext().getString(R.string.nim_status_bar_image_message);
        } else if (message.getMsgType() == MsgTypeEnum.video) {
            return NimUIKit.getContext().getString(R.string.nim_status_bar_video_message);
        } else if (message.getMsgType() == MsgTypeEnum.file) {
            return NimUIKit.getContext().getString(R.string.nim_status_bar_file_message);
        } else if (message.getMsgType() == MsgTypeEnum.location) {
            return NimUIKit.getContext().getString(R.string.nim_status_bar_location_message);
        } else if (message.getMsgType() == MsgTypeEnum.custom) {
            if (message.getAttachment() != null) {
                return ((CustomAttachment) message.getAttachment()).getPushContent();
            } else {
                return NimUIKit.getContext().getString(R.string.message_unknown_msg_type);
            }
        } else {
            return message.getContent();
        }
    }

    @Override
    public Map<String, Object> getPushPayload(IMMessage message) {
        return getPayload(message);
    }

    private Map<String, Object> getPayload(IMMessage message) {
        if (message == null) {
            return null;
        }

        Map<String, Object> payload = new HashMap<>();
        int sessionTypeValue = message.getSessionType().getValue();
        // The id the receiver needs to open the chat: the team id for team messages, the sender's
        // account for one-to-one messages, and an empty string for any other session type.
        String sessionID = message.getSessionType() == SessionTypeEnum.Team ? message.getSessionId() : (message.getSessionType() == SessionTypeEnum.P2P ? message.getFromAccount() : "");

        //设置推送参数
        payload.put("sessionID", sessionID);
        payload.put("sessionType", sessionTypeValue);

        String pushTitle = "";
        // Title and avatar are set only for team and one-to-one sessions. For a team not found
        // locally, the title stays empty and no avatar is put.
        if (message.getSessionType() == SessionTypeEnum.Team) {
            //群头像
            Team team = NimUIKit.getTeamProvider().getTeamById(message.getSessionId());
            if (team != null) {
                pushTitle = team.getName();
                payload.put("avatar", team.getIcon());
            }
            payload.put("pushTitle", pushTitle);
            //转发消息 collapse-id 使用随机数，不折叠消息
            if (MessageHelper.isForwardMessage(message)){
                // A random id per forwarded message keeps those notifications from collapsing into
                // one another; other messages collapse by their own uuid.
                payload.put("apns-collapse-id", UUID.randomUUID());
            }else {
                payload.put("apns-collapse-id", message.getUuid());
            }
        } else if (message.getSessionType() == SessionTypeEnum.P2P) {
            // The local user's own name and avatar are sent, because the recipient sees this user
            // as the one writing.
            pushTitle = UserInfoHelper.getMyselfRealName();
            payload.put("pushTitle", pushTitle);
            payload.put("avatar", UserInfoHelper.getMyselfAvatar());
            //转发消息 collapse-id 使用随机数，不折叠消息
            if (MessageHelper.isForwardMessage(message)){
                payload.put("apns-collapse-id", UUID.randomUUID());
            }else {
                payload.put("apns-collapse-id", message.getUuid());
            }
        }

        //华为设置单独推送内容
        setHwField(payload, sessionTypeValue, sessionID);
        //荣耀设置单独推送内容
        setHonorField(payload, sessionTypeValue, sessionID);
        //OPPO设置单独推送内容
        setOppoField(payload, sessionTypeValue, sessionID);
        //VIVO设置单独推送内容
        setVIVOField(payload, sessionTypeValue, sessionID);

        return payload;
    }

    private void setOppoField(Map<String, Object> payload, int sessionTypeValue, String sessionID) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("click_action_type", 5);
        map.put("click_action_url", String.format("push://tata.push/link?sessionID=%s&sessionType=%s", sessionID, sessionTypeValue));
        payload.put("oppoField", map);
    }

    /**
     * JSONObject.putOpt can throw JSONException; on any exception the stack trace is printed and
     * the payload simply lacks hwField.
     */
    private void setHwField(Map<String, Object> payload, int sessionTypeValue, String sessionID) {
        try {
            JSONObject clickAction = new JSONObject();
            JSONObject hwField = new JSONObject();
            try {
                clickAction.putOpt("type", 1).putOpt("intent", getClickAction(sessionTypeValue, sessionID));
                hwField.putOpt("click_action", clickAction);
                payload.put("hwField", hwField);
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Nests the intent link as notification.clickAction; a failure is logged and leaves honorField
     * out.
     */
    private void setHonorField(Map<String, Object> payload, int sessionTypeValue, String sessionID) {
        try {
            Map<String, Object> honorField = new HashMap<>();
            Map<String, Object> notification = new HashMap<>();
            Map<String, Object> clickAction = new HashMap<>();
            clickAction.put("intent", getClickAction(sessionTypeValue, sessionID));
            clickAction.put("type", 1);
            notification.put("clickAction", clickAction);
            honorField.put("notification", notification);
            payload.put("honorField", honorField);
        } catch (Exception e) {
            Blog.e(TAG, "荣耀推送参数异常：" + e.getMessage());
        }
    }

    /**
     * Puts the same intent link as skipContent; if JSONObject rejects a value the trace is printed
     * and vivoField is omitted.
     */
    private void setVIVOField(Map<String, Object> payload, int sessionTypeValue, String sessionID) {
        JSONObject params = new JSONObject();
        try {
            params.putOpt("skipType", 3);
            params.putOpt("skipContent", getClickAction(sessionTypeValue, sessionID));
            payload.put("vivoField", params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private String getClickAction(int sessionTypeValue, String sessionID){
        return String.format("intent://tata.push/link?sessionID=%s&sessionType=%s#Intent;scheme=push;launchFlags=0x4000000;end", sessionID, sessionTypeValue);
    }
}
