// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.robot.model.RobotAttachment;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

/** Makes new outgoing messages (not stored until sent or saved). */
public final class MessageBuilder {
    private MessageBuilder() {}

    private static IMMessage create(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType) {
        return new IMMessage(NimServer.newUuid(), sessionId, type, msgType, NimServer.account(), System.currentTimeMillis());
    }

    private static <A extends FileAttachment> IMMessage withFile(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType, A a, File file, String displayName) {
        a.setPath(file.getPath());
        a.setSize(file.length());
        a.setDisplayName(displayName);
        IMMessage m = create(sessionId, type, msgType);
        m.setAttachment(a);
        return m;
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        IMMessage m = create(sessionId, type, MsgTypeEnum.text);
        m.setContent(text);
        return m;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file) {
        return createImageMessage(sessionId, type, file, file.getName());
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        ImageAttachment a = new ImageAttachment();
        android.graphics.BitmapFactory.Options o = new android.graphics.BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(file.getPath(), o);
        a.setWidth(Math.max(o.outWidth, 0));
        a.setHeight(Math.max(o.outHeight, 0));
        return withFile(sessionId, type, MsgTypeEnum.image, a, file, displayName);
    }

    public static IMMessage createAudioMessage(String sessionId, SessionTypeEnum type, File file, long duration) {
        AudioAttachment a = new AudioAttachment();
        a.setDuration(duration);
        return withFile(sessionId, type, MsgTypeEnum.audio, a, file, file.getName());
    }

    public static IMMessage createVideoMessage(String sessionId, SessionTypeEnum type, File file, long duration, int width, int height, String displayName) {
        VideoAttachment a = new VideoAttachment();
        a.setDuration(duration);
        a.setWidth(width);
        a.setHeight(height);
        return withFile(sessionId, type, MsgTypeEnum.video, a, file, displayName);
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        return withFile(sessionId, type, MsgTypeEnum.file, new FileAttachment(), file, displayName);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, MsgAttachment attachment) {
        return createCustomMessage(sessionId, type, null, attachment, null);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, String content, MsgAttachment attachment) {
        return createCustomMessage(sessionId, type, content, attachment, null);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, String content, MsgAttachment attachment, CustomMessageConfig config) {
        IMMessage m = create(sessionId, type, MsgTypeEnum.custom);
        m.setContent(content);
        m.setAttachment(attachment);
        m.setConfig(config);
        return m;
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum type) {
        return create(sessionId, type, MsgTypeEnum.tip);
    }

    /** A message that only marks a place in a session's history (query anchor). */
    public static IMMessage createEmptyMessage(String sessionId, SessionTypeEnum type, long time) {
        return new IMMessage("", sessionId, type, MsgTypeEnum.undef, null, time);
    }

    public static IMMessage createForwardMessage(IMMessage msg, String sessionId, SessionTypeEnum type) {
        IMMessage m = create(sessionId, type, msg.getMsgType());
        m.setContent(msg.getContent());
        m.setAttachment(msg.getAttachment());
        m.setRemoteExtension(msg.getRemoteExtension() == null ? null : new HashMap<>(msg.getRemoteExtension()));
        m.setConfig(msg.getConfig());
        return m;
    }

    public static IMMessage createRobotMessage(String sessionId, SessionTypeEnum type, String robotAccount, String text, String function, String content, String target, String params) {
        IMMessage m = create(sessionId, type, MsgTypeEnum.robot);
        m.setContent(content);
        m.setAttachment(new RobotAttachment(robotAccount, false, text, function, target, params));
        return m;
    }

    // ---- JSON form of a message (keys as the app reads them: "0" to-type ... "15" extension)

    public static String convertMessageToJson(IMMessage m) {
        try {
            return toJson(m).toString();
        } catch (JSONException e) {
            return null;
        }
    }

    private static JSONObject toJson(IMMessage m) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("0", m.getSessionType().getValue());
        boolean toMe = m.getSessionType() == SessionTypeEnum.P2P && m.getDirect() == com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum.In;
        o.put("1", toMe ? NimServer.account() : m.getSessionId());
        o.put("2", m.getFromAccount());
        o.put("7", m.getTime());
        o.put("8", m.getMsgType().getValue());
        o.put("9", m.getContent() == null ? "" : m.getContent());
        o.put("10", m.getAttachment() == null ? "" : m.getAttachment().toJson(true));
        o.put("11", m.getUuid());
        o.put("12", String.valueOf(m.getServerId()));
        o.put("15", m.getRemoteExtension() == null ? "" : new JSONObject(m.getRemoteExtension()).toString());
        return o;
    }

    public static IMMessage createFromJson(String json) {
        try {
            JSONObject o = new JSONObject(json);
            MsgTypeEnum type = MsgTypeEnum.typeOfValue(o.optInt("8"));
            SessionTypeEnum sessionType = SessionTypeEnum.typeOfValue(o.optInt("0"));
            String to = o.optString("1"), from = o.optString("2");
            boolean toMe = sessionType == SessionTypeEnum.P2P && to.equals(NimServer.account()) && !from.equals(to);
            IMMessage m = new IMMessage(o.optString("11", NimServer.newUuid()), toMe ? from : to, sessionType, type, from, o.optLong("7"));
            String server = o.optString("12");
            if (!server.isEmpty()) try { m.setServerId(Long.parseLong(server)); } catch (NumberFormatException ignored) {}
            m.setContent(o.optString("9"));
            String attach = o.optString("10");
            if (!attach.isEmpty()) m.setAttachment(parseAttachment(type, attach));
            String ext = o.optString("15");
            if (!ext.isEmpty()) m.setRemoteExtension(toMap(new JSONObject(ext)));
            m.setDirect(NimServer.account() != null && NimServer.account().equals(m.getFromAccount())
                    ? com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum.Out : com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum.In);
            m.setStatus(com.netease.nimlib.sdk.msg.constant.MsgStatusEnum.success);
            return m;
        } catch (JSONException e) {
            return null;
        }
    }

    static MsgAttachment parseAttachment(MsgTypeEnum type, String attach) {
        switch (type) {
            case image: return new ImageAttachment(attach);
            case video: return new VideoAttachment(attach);
            case audio: return new AudioAttachment(attach);
            case file: return new FileAttachment(attach);
            case custom: return MsgService.parser == null ? null : MsgService.parser.parse(attach);
            default: return null;
        }
    }

    private static Map<String, Object> toMap(JSONObject o) {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext(); ) { String k = it.next(); map.put(k, o.opt(k)); }
        return map;
    }

    /** The messages of a merged forward, as one text (one JSON message a line). */
    public static String createForwardMessageListFileDetail(List<IMMessage> msgs) {
        StringBuilder sb = new StringBuilder();
        for (IMMessage m : msgs) sb.append(convertMessageToJson(m)).append('\n');
        return sb.toString();
    }

    /** The messages back from such a text (null when a line is not a message). */
    public static List<IMMessage> createForwardMessageListFromFileDetail(String detail) {
        List<IMMessage> out = new java.util.ArrayList<>();
        for (String line : detail.split("\n")) {
            if (line.trim().isEmpty()) continue;
            IMMessage m = createFromJson(line);
            if (m == null) return null;
            out.add(m);
        }
        return out;
    }
}
