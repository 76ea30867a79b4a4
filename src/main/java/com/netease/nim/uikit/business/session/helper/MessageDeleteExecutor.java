/*
 * Deletes chat messages for the current account, either after a confirmation dialog for one or
 * several messages, or directly for bulk clearing, and reports analytics events along the way. The
 * confirm entry points copy the messages, report a dialog exposure, and run execute only when the
 * dialog returns a confirm selection. execute deletes messages that have no server id locally and
 * sends the rest in one deleteMsgSelf request. finish then shows a failure toast if needed,
 * reports the result, refreshes the recent-contact summary and passes the messages actually
 * deleted to the Callback.
 */
package com.netease.nim.uikit.business.session.helper;

import android.text.TextUtils;

import com.ixtavan.tata.common.utils.TaTaRNUtils;
import com.ixtavan.tata.library.utils.Blog;
import com.netease.nim.demo.session.extension.CustomAttachment;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageDeleteExecutor {

    private static final String TAG = "MessageDeleteExecutor";

    private static final String TOAST_FAIL = "操作失败，请稍后重试";

    public interface Callback {
        /**
         * Within this class deletedMessages is never null. When the server delete fails, it holds
         * only the local-only messages and success is false.
         */
        void onResult(List<IMMessage> deletedMessages, boolean success);
    }

    /**
     * Reporting errors are logged and swallowed, so analytics cannot interrupt a delete. A null
     * params map is sent as an empty map.
     */
    public static void report(String event, Map<String, Object> params) {
        try {
            Map<String, Object> payload = new HashMap<>();
            payload.put("event", event);
            payload.put("params", params != null ? params : new HashMap<>());
            TaTaRNUtils.reportBuryingPoint(payload);
        } catch (Exception e) {
            Blog.e(TAG, "report error: " + e.getMessage());
        }
    }

    /**
     * Returns the enum name for built-in types and the attachment's type as a string for a
     * CustomAttachment. Other custom messages give "custom", and a null message or null type gives
     * "unknown".
     */
    public static String msgTypeOf(IMMessage msg) {
        if (msg == null || msg.getMsgType() == null) {
            return "unknown";
        }
        if (msg.getMsgType() != MsgTypeEnum.custom) {
            return msg.getMsgType().name();
        }
        MsgAttachment attachment = msg.getAttachment();
        if (attachment instanceof CustomAttachment) {
            return String.valueOf(((CustomAttachment) attachment).getType());
        }
        return "custom";
    }

    public static void confirmDeleteSingle(IMMessage msg, Callback callback) {
        // A null message returns without ever calling back.
        if (msg == null) {
            return;
        }
        List<IMMessage> messages = new ArrayList<>(1);
        messages.add(msg);
        showConfirmDialog(
                "删除这条消息？",
                "删除后仅你当前账号不可见，对方仍可查看。删除不会返还免费消息或文字包次数。",
                "删除",
                "single",
                1,
                () -> execute(messages, "single", callback)
        );
    }

    public static void confirmDeleteBatch(List<IMMessage> msgs, Callback callback) {
        if (msgs == null || msgs.isEmpty()) {
            return;
        }
        // The copy fixes the list and count shown in the dialog, so later changes to the caller's
        // list do not affect what gets deleted.
        List<IMMessage> messages = new ArrayList<>(msgs);
        showConfirmDialog(
                "删除已选 " + messages.size() + " 条消息？",
                "仅从当前账号展示中删除，对方仍可查看。删除后不返还免费消息或文字包次数。",
                "删除",
                "multi",
                messages.size(),
                () -> execute(messages, "multi", callback)
        );
    }

    public static void deleteBatchDirect(List<IMMessage> msgs, Callback callback) {
        // A null or empty batch succeeds immediately and synchronously with an empty deleted list.
        if (msgs == null || msgs.isEmpty()) {
            if (callback != null) {
                callback.onResult(new ArrayList<>(), true);
            }
            return;
        }
        List<IMMessage> messages = new ArrayList<>(msgs);
        // Skips the dialog and the exposure report, and tags the result with the "clear" scene.
        execute(messages, "clear", callback);
    }

    private static void showConfirmDialog(String title,
                                          String content,
                                          String confirmText,
                                          String scene,
                                          int count,
                                          Runnable onConfirm) {
        JSONObject busInfo = new JSONObject();
        try {
            JSONObject bus = new JSONObject();
            bus.put("type", "imDeleteMessage");
            busInfo.put("businessInfo", bus);
            busInfo.put("confirmButtonColor", "#E34D59");
        } catch (Exception e) {
            Blog.e(TAG, "build dialog json error: " + e.getMessage());
        }

        Map<String, Object> exposure = new HashMap<>();
        exposure.put("scene", scene);
        exposure.put("count", count);
        // The exposure is reported before the dialog appears, whatever the user then picks.
        report("im_msg_delete_confirm_exposure", exposure);

        TaTaRNUtils.showDialogNew(title, content, "取消", confirmText, null, busInfo, 60L,
                (map, selected) -> {
                    Object which = selected == null ? null : selected.get("selected");
                    // Only a selected value equal to "confirm" runs the delete. Cancel, a null
                    // result or any other value does nothing, and the callback is never invoked.
                    if ("confirm".equals(which)) {
                        Map<String, Object> click = new HashMap<>();
                        click.put("scene", scene);
                        click.put("count", count);
                        report("im_msg_delete_confirm_click", click);
                        onConfirm.run();
                    }
                    return null;
                });
    }

    // messages without a server id are only local and need no server call
    private static void execute(List<IMMessage> messages, String scene, Callback callback) {
        List<IMMessage> serverMessages = new ArrayList<>();
        List<IMMessage> localMessages = new ArrayList<>();
        for (IMMessage msg : messages) {
            if (msg == null) {
                continue;
            }
            // A positive server id sends the message to the server delete; zero or a negative id
            // is treated as local-only.
            if (msg.getServerId() > 0L) {
                serverMessages.add(msg);
            } else {
                localMessages.add(msg);
            }
        }

        // Local-only messages are deleted before the server request and stay deleted even if that
        // request fails.
        for (IMMessage localMsg : localMessages) {
            NIMClient.getService(MsgService.class).deleteChattingHistory(localMsg);
        }

        if (serverMessages.isEmpty()) {
            Blog.d(TAG, "execute: local only, size=" + localMessages.size());
            // count is messages.size(), which still includes any null entries skipped above.
            finish(localMessages, true, scene, messages.size(), callback);
            return;
        }

        Blog.d(TAG, "execute: server=" + serverMessages.size() + " local=" + localMessages.size());
        NIMClient.getService(MsgService.class)
                .deleteMsgSelf(serverMessages, "")
                .setCallback(new RequestCallback<Long>() {
                    @Override
                    public void onSuccess(Long param) {
                        Blog.d(TAG, "deleteMsgSelf onSuccess, time=" + param);
                        // On success the result lists the server messages first, then the local
                        // ones.
                        List<IMMessage> deleted = new ArrayList<>(serverMessages);
                        deleted.addAll(localMessages);
                        finish(deleted, true, scene, messages.size(), callback);
                    }

                    @Override
                    public void onFailed(int code) {
                        Blog.e(TAG, "deleteMsgSelf onFailed, code=" + code);
                        // Server messages are left out of the result on failure, so callers remove
                        // only the local-only ones.
                        finish(localMessages, false, scene, messages.size(), callback);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        Blog.e(TAG, "deleteMsgSelf onException: " + (exception == null ? "null" : exception.getMessage()));
                        finish(localMessages, false, scene, messages.size(), callback);
                    }
                });
    }

    private static void finish(List<IMMessage> deletedMessages,
                               boolean success,
                               String scene,
                               int count,
                               Callback callback) {
        if (!success) {
            TaTaRNUtils.showToast(TOAST_FAIL);
        }

        Map<String, Object> result = new HashMap<>();
        result.put("scene", scene);
        result.put("count", count);
        result.put("result", success ? "success" : "fail");
        result.put("fail_code", success ? "" : "delete_msg_self_failed");
        report("im_msg_delete_result", result);

        if (deletedMessages != null && !deletedMessages.isEmpty()) {
            // Only the first deleted message's session is refreshed.
            updateRecentSummary(deletedMessages.get(0));
        }

        if (callback != null) {
            callback.onResult(deletedMessages == null ? new ArrayList<>() : deletedMessages, success);
        }
    }

    private static void updateRecentSummary(IMMessage message) {
        try {
            String sessionId = message.getSessionId();
            if (TextUtils.isEmpty(sessionId)) {
                return;
            }
            MsgService msgService = NIMClient.getService(MsgService.class);
            // The session is always queried as P2P, whatever the message's own session type. No
            // recent entry or no last message leaves the summary untouched, and any error is only
            // logged.
            RecentContact recent = msgService.queryRecentContact(sessionId, SessionTypeEnum.P2P);
            if (recent == null) {
                return;
            }
            IMMessage newLastMsg = msgService.queryLastMessage(sessionId, SessionTypeEnum.P2P);
            if (newLastMsg == null) {
                return;
            }
            recent.setLastMsg(newLastMsg);
            msgService.updateRecent(recent);
        } catch (Exception e) {
            Blog.e(TAG, "updateRecentSummary error: " + e.getMessage());
        }
    }
}
