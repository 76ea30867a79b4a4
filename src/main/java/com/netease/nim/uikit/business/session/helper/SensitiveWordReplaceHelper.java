/*
 * Swaps the attachment of a received custom message for a server-filtered version when its
 * messageType is in a set of types fetched from the server. process first makes sure that set is
 * loaded, parking messages in PENDING_MESSAGES and replaying them once the config arrives. It then
 * tries a cache of already-replaced JSON. Otherwise it posts the attachment JSON to the replace
 * endpoint, allowing one request per distinct JSON while later messages with the same JSON queue
 * in WAITING_MESSAGES. On success the new attachment is set on every affected message and a
 * RefreshSingleMessage event is posted for each. All state is static and shared across threads.
 */
package com.netease.nim.uikit.business.session.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ixtavan.tata.common.event.RefreshSingleMessage;
import com.ixtavan.tata.common.utils.TaTaRNUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.netease.nim.demo.session.extension.CustomAttachParser;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.greenrobot.eventbus.EventBus;

public final class SensitiveWordReplaceHelper {

    private static final String TAG = "SensitiveWordReplace";

    private static final String CONFIG_PATH = "/tata-live/sensitive/word/message";
    private static final String REPLACE_PATH = "/tata-live/sensitive/word/replace";
    private static final String KEY_MESSAGE_TYPE = "messageType";

    /**
     * Maps original attachment JSON to the replaced JSON. The replaced JSON is also mapped to
     * itself, so a message that already carries the replaced attachment hits the cache instead of
     * starting another request.
     */
    private static final Map<String, String> REPLACED_JSON_CACHE = new ConcurrentHashMap<>();
    /**
     * Check-and-add and removal of entries are done inside synchronized blocks on this set,
     * together with updates to WAITING_MESSAGES, so the two stay consistent.
     */
    private static final Set<String> REQUESTING_JSON_SET = Collections.synchronizedSet(new HashSet<>());
    /**
     * Messages that arrived while a request for the same attachment JSON was in flight. Guarded
     * by the REQUESTING_JSON_SET lock.
     */
    private static final Map<String, List<IMMessage>> WAITING_MESSAGES = new HashMap<>();
    /**
     * Replaced as a whole, under its own lock, each time a config response is parsed.
     */
    private static final Set<Integer> SENSITIVE_MSG_TYPES = Collections.synchronizedSet(new HashSet<>());
    /**
     * Keyed by uuid, or by the attachment JSON when there is no uuid, so the same message parked
     * twice is stored only once.
     */
    private static final Map<String, IMMessage> PENDING_MESSAGES = new ConcurrentHashMap<>();

    /**
     * Once set to true it is never reset. A failed config request leaves it false, so the next
     * process call tries the fetch again.
     */
    private static volatile boolean msgTypesLoaded = false;
    private static volatile boolean fetchingMsgTypes = false;

    private SensitiveWordReplaceHelper() {
    }

    public static void process(IMMessage message) {
        // Only custom messages with non-empty attachment JSON whose messageType parses as an
        // integer go any further.
        if (message == null || message.getMsgType() != MsgTypeEnum.custom) {
            return;
        }

        String attachStr = message.getAttachStr();
        if (TextUtils.isEmpty(attachStr)) {
            return;
        }

        Integer messageType = parseMessageType(attachStr);
        if (messageType == null) {
            Blog.d(TAG, "android skip: invalid custom data=" + attachStr);
            return;
        }

        if (!msgTypesLoaded) {
            // The message is parked before the fetch. If a fetch is already running, fetchMsgTypes
            // returns at once and that request's callback replays the parked message.
            PENDING_MESSAGES.put(pendingKey(message, attachStr), message);
            fetchMsgTypes(message);
            return;
        }

        if (!SENSITIVE_MSG_TYPES.contains(messageType)) {
            return;
        }

        // A cache hit is applied without a network call and without posting a refresh event.
        String replacedJson = REPLACED_JSON_CACHE.get(attachStr);
        if (!TextUtils.isEmpty(replacedJson)) {
            applyAttachment(message, replacedJson, false);
            return;
        }

        // The check and the add happen under one lock, so two threads with the same JSON cannot
        // both start a request; the second is queued and served by the first request's callback.
        synchronized (REQUESTING_JSON_SET) {
            if (REQUESTING_JSON_SET.contains(attachStr)) {
                Blog.d(TAG, "android wait replace: requesting messageType=" + messageType);
                List<IMMessage> waiting = WAITING_MESSAGES.get(attachStr);
                if (waiting == null) {
                    waiting = new ArrayList<>();
                    WAITING_MESSAGES.put(attachStr, waiting);
                }
                waiting.add(message);
                return;
            }
            REQUESTING_JSON_SET.add(attachStr);
        }
        // The network call is started outside the lock, so other threads are not blocked while it
        // runs.
        requestReplace(message, attachStr, messageType);
    }

    private static void fetchMsgTypes(IMMessage currentMessage) {
        if (fetchingMsgTypes) {
            return;
        }
        fetchingMsgTypes = true;

        Blog.d(TAG, "android start config request path=" + CONFIG_PATH);
        TaTaRNUtils.reqNetworkNew(
                CONFIG_PATH,
                "get",
                Collections.emptyMap(),
                Collections.emptyMap(),
                (Function2<Object, Map<String, ? extends Object>, Unit>) (error, result) -> {
                    // Cleared before the result is checked, so a failed request lets a later
                    // process call start a new fetch.
                    fetchingMsgTypes = false;
                    Blog.d(TAG, "android config callback error=" + error + ", result=" + result);
                    if (error != null || result == null) {
                        return null;
                    }

                    // If parsing fails, the set is empty but msgTypesLoaded still becomes true, so
                    // every later message stops at the type check.
                    Set<Integer> types = parseMsgTypeList(result.get("content"));
                    synchronized (SENSITIVE_MSG_TYPES) {
                        SENSITIVE_MSG_TYPES.clear();
                        SENSITIVE_MSG_TYPES.addAll(types);
                    }
                    msgTypesLoaded = true;

                    // With msgTypesLoaded now true, each parked message goes through the type
                    // check and the cache or replace path.
                    for (IMMessage pendingMessage : PENDING_MESSAGES.values()) {
                        process(pendingMessage);
                    }
                    PENDING_MESSAGES.clear();

                    process(currentMessage);
                    return null;
                }
        );
    }

    /**
     * Sends the original attachment JSON as the "text" field of a POST. The callback applies the
     * result to the triggering message and to any messages that queued for the same JSON.
     */
    private static void requestReplace(IMMessage message, String originJson, int messageType) {
        Map<String, Object> params = new HashMap<>();
        params.put("text", originJson);
        Blog.d(TAG, "android start replace path=" + REPLACE_PATH + ", messageType=" + messageType + ", text=" + originJson);

        TaTaRNUtils.reqNetworkNew(
                REPLACE_PATH,
                "post",
                params,
                Collections.emptyMap(),
                (Function2<Object, Map<String, ? extends Object>, Unit>) (error, result) -> {
                    List<IMMessage> waitingMessages;
                    // The in-flight mark and the waiting list are released before the result is
                    // checked, so after a failure the next message with this JSON starts a fresh
                    // request, and messages that were waiting are left unchanged.
                    synchronized (REQUESTING_JSON_SET) {
                        REQUESTING_JSON_SET.remove(originJson);
                        waitingMessages = WAITING_MESSAGES.remove(originJson);
                    }
                    Blog.d(TAG, "android replace callback error=" + error + ", result=" + result);
                    if (error != null || result == null) {
                        return null;
                    }

                    String replacedJson = parseReplacedJson(result.get("content"));
                    // Guards against a reply of another type. For example, an original of type 5
                    // and a reply that parses to type 6, or to no type, cause nothing to be cached
                    // or applied.
                    if (TextUtils.isEmpty(replacedJson) || !sameMessageType(messageType, replacedJson)) {
                        Blog.d(TAG, "android skip apply: invalid replaced json=" + replacedJson);
                        return null;
                    }

                    REPLACED_JSON_CACHE.put(originJson, replacedJson);
                    REPLACED_JSON_CACHE.put(replacedJson, replacedJson);
                    // A refresh event is posted only for messages whose new attachment was parsed
                    // and set.
                    if (applyAttachment(message, replacedJson, true)) {
                        EventBus.getDefault().post(new RefreshSingleMessage(message));
                    }
                    if (waitingMessages != null) {
                        for (IMMessage waitingMessage : waitingMessages) {
                            if (applyAttachment(waitingMessage, replacedJson, true)) {
                                EventBus.getDefault().post(new RefreshSingleMessage(waitingMessage));
                            }
                        }
                    }
                    return null;
                }
        );
    }

    /**
     * Returns false when CustomAttachParser yields null or throws; in both cases the message keeps
     * its current attachment.
     */
    private static boolean applyAttachment(IMMessage message, String replacedJson, boolean logSuccess) {
        try {
            MsgAttachment newAttachment = new CustomAttachParser().parse(replacedJson);
            if (newAttachment == null) {
                return false;
            }
            message.setAttachment(newAttachment);
            if (logSuccess) {
                Blog.d(TAG, "android apply replaced attachment uuid=" + message.getUuid());
            }
            return true;
        } catch (Exception e) {
            Blog.d(TAG, "android apply failed: " + e.getMessage());
            return false;
        }
    }

    /**
     * Returns null for malformed JSON, a non-object, a missing key, or a value that fastjson
     * cannot convert to an integer.
     */
    private static Integer parseMessageType(String json) {
        try {
            JSONObject obj = JSON.parseObject(json);
            return obj != null ? obj.getInteger(KEY_MESSAGE_TYPE) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean sameMessageType(int messageType, String json) {
        Integer replacedMessageType = parseMessageType(json);
        // replacedMessageType is unboxed for the comparison after the null check.
        return replacedMessageType != null && replacedMessageType == messageType;
    }

    /**
     * Accepts content either as a JSON string or as an already-decoded map, and reads its
     * "msgTypeList". Entries may be numbers or numeric strings, so [1, "2", "x"] yields {1, 2}. If
     * an exception occurs, whatever was collected before it is returned.
     */
    private static Set<Integer> parseMsgTypeList(Object content) {
        Set<Integer> result = new HashSet<>();
        try {
            Object listObject = null;
            if (content instanceof String) {
                JSONObject obj = JSON.parseObject((String) content);
                listObject = obj != null ? obj.get("msgTypeList") : null;
            } else if (content instanceof Map) {
                listObject = ((Map<?, ?>) content).get("msgTypeList");
            }

            if (listObject instanceof List) {
                for (Object item : (List<?>) listObject) {
                    Integer type = toInt(item);
                    if (type != null) {
                        result.add(type);
                    }
                }
            }
        } catch (Exception e) {
            Blog.d(TAG, "android parse msgTypeList failed: " + e.getMessage());
        }
        return result;
    }

    /**
     * Tries a map's "text" string first, then the whole map serialized if it has a messageType
     * key. For a string, it tries its non-empty "text" field first, then the string itself if it
     * has a messageType. Otherwise it returns null.
     */
    private static String parseReplacedJson(Object content) {
        try {
            if (content instanceof Map) {
                Object textObject = ((Map<?, ?>) content).get("text");
                if (textObject instanceof String) {
                    return (String) textObject;
                }
                if (((Map<?, ?>) content).containsKey(KEY_MESSAGE_TYPE)) {
                    return JSON.toJSONString(content);
                }
            }
            if (content instanceof String) {
                String json = (String) content;
                JSONObject obj = JSON.parseObject(json);
                String text = obj != null ? obj.getString("text") : null;
                if (!TextUtils.isEmpty(text)) {
                    return text;
                }
                if (obj != null && obj.containsKey(KEY_MESSAGE_TYPE)) {
                    return json;
                }
            }
        } catch (Exception e) {
            Blog.d(TAG, "android parse replaced json failed: " + e.getMessage());
        }
        return null;
    }

    /**
     * Numbers are truncated by intValue, so 3.7 becomes 3. Non-numeric strings and any other type
     * give null.
     */
    private static Integer toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * When there is no uuid, messages with identical attachment JSON share one pending entry.
     */
    private static String pendingKey(IMMessage message, String originJson) {
        String uuid = message.getUuid();
        return !TextUtils.isEmpty(uuid) ? uuid : originJson;
    }
}
