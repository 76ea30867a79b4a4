/*
 * Keeps an in-memory allow or deny flag and an optional deny text for sending in each private chat
 * session, checked locally before sending. One lazily created instance holds a concurrent map
 * keyed by session id: setPermission writes an entry, canSendMessage and getDenyMessage read it,
 * and clearPermission removes it. A null session id, or a session with no entry, is treated as
 * allowed.
 */
package com.netease.nim.uikit.business.session.helper;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 私聊发送权限拦截管理器（前端本地校验）
 */
public class PrivateChatPermissionManager {

    /**
     * Volatile is required for the double-checked locking in getInstance, so that another thread
     * never sees a reference to a half-built instance.
     */
    private static volatile PrivateChatPermissionManager instance;
    private final ConcurrentHashMap<String, PermissionData> permissionMap = new ConcurrentHashMap<>();

    private static class PermissionData {
        boolean canSend;
        String message;

        PermissionData(boolean canSend, String message) {
            this.canSend = canSend;
            this.message = message;
        }
    }

    private PrivateChatPermissionManager() {
    }

    public static PrivateChatPermissionManager getInstance() {
        if (instance == null) {
            synchronized (PrivateChatPermissionManager.class) {
                if (instance == null) {
                    instance = new PrivateChatPermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 设置私聊发送权限
     */
    public void setPermission(String sessionId, boolean canSend, String message) {
        // Null ids are dropped here because ConcurrentHashMap rejects null keys.
        if (sessionId == null) return;
        permissionMap.put(sessionId, new PermissionData(canSend, message));
        Log.d("PrivateChatPermissionManager", "setPermission: sessionId=" + sessionId + ", canSend=" + canSend + ", message=" + message);
    }

    /**
     * 检查当前会话是否允许发送消息
     */
    public boolean canSendMessage(String sessionId) {
        if (sessionId == null) return true;
        PermissionData data = permissionMap.get(sessionId);
        // Missing entries default to allowed, so after clearPermission("a") a call to
        // canSendMessage("a") returns true until a new deny is set.
        boolean result = data == null || data.canSend;
        Log.d("PrivateChatPermissionManager", "canSendMessage: sessionId=" + sessionId + ", canSend=" + result + ", data=" + (data != null ? "canSend=" + data.canSend : "null") + ", allKeys=" + permissionMap.keySet());
        return result;
    }

    /**
     * 获取拦截提示文案
     */
    public String getDenyMessage(String sessionId) {
        if (sessionId == null) return "暂时无法发送消息";
        PermissionData data = permissionMap.get(sessionId);
        // A null or empty stored message falls back to the same fixed default text used for a null
        // id or a missing entry.
        if (data != null && data.message != null && !data.message.isEmpty()) {
            return data.message;
        }
        return "暂时无法发送消息";
    }

    /**
     * 清理指定会话的发送权限
     */
    public void clearPermission(String sessionId) {
        if (sessionId != null) {
            permissionMap.remove(sessionId);
        }
    }
}
