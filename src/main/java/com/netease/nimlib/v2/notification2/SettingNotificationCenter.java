/*
 * Relays mute-mode and push-on-desktop-online setting changes to registered setting listeners.
 * Each method writes a debug log and posts a task to ListenerDispatcher that calls one callback on
 * every listener in the static set. No argument is validated, so nulls are forwarded as given.
 */
package com.netease.nimlib.v2.notification2;

import com.netease.nimlib.dispatch.ListenerDispatcher;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.v2.setting.V2NIMSettingListener;
import com.netease.nimlib.sdk.v2.setting.enums.V2NIMP2PMessageMuteMode;
import com.netease.nimlib.sdk.v2.setting.enums.V2NIMTeamMessageMuteMode;
import com.netease.nimlib.sdk.v2.team.enums.V2NIMTeamType;

import java.util.concurrent.CopyOnWriteArraySet;

public class SettingNotificationCenter {

    /**
     * Copy-on-write set: add returns false for a duplicate, and a running dispatch loop is
     * unaffected by listeners added or removed meanwhile.
     */
    private static final CopyOnWriteArraySet<V2NIMSettingListener> listeners = new CopyOnWriteArraySet<>();

    public static boolean addListener(V2NIMSettingListener listener) {
        return listeners.add(listener);
    }

    public static boolean removeListener(V2NIMSettingListener listener) {
        return listeners.remove(listener);
    }

    /**
     * 群消息提醒设置回调通知
     */
    public static void notifyTeamMessageMuteModeChanged(String teamId, V2NIMTeamType teamType, V2NIMTeamMessageMuteMode teamMuteMode) {
        // Only the event name is logged; team id, type and mode do not appear in the log.
        NimLog.debug("V2NIMSettingNotificationCenter", "onTeamMessageMuteModeChanged");

        ListenerDispatcher.post(() -> {
            for (V2NIMSettingListener listener : listeners) {
                listener.onTeamMessageMuteModeChanged(teamId, teamType, teamMuteMode);
            }
        });
    }

    /**
     * p2p消息提醒设置回调通知
     */
    public static void notifyP2PMessageMuteModeChanged(String accountId, V2NIMP2PMessageMuteMode p2PMuteMode) {
        NimLog.debug("V2NIMSettingNotificationCenter", "onP2PMessageMuteModeChanged");

        ListenerDispatcher.post(() -> {
            for (V2NIMSettingListener listener : listeners) {
                listener.onP2PMessageMuteModeChanged(accountId, p2PMuteMode);
            }
        });
    }

    /**
     * 桌面端在线时，移动端是否需要推送的设置变更通知
     */
    public static void notifyPushMobileOnDesktopOnlineChanged(boolean need) {
        NimLog.debug("V2NIMSettingNotificationCenter", "onPushMobileOnDesktopOnlineChanged,need = " + need);

        ListenerDispatcher.post(() -> {
            for (V2NIMSettingListener listener : listeners) {
                // The listener callback is onPushMobileOnDesktopOnline, without the Changed suffix
                // this method's name carries.
                listener.onPushMobileOnDesktopOnline(need);
            }
        });
    }
}
