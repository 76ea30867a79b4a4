/*
 * Publishes LBS request records and connection records to statistics listeners, but only while
 * SdkState reports statistics as enabled at the moment of the call. Connect records arrive as
 * LinkAddress and are converted to the public V2NIMLinkAddress model. They are then posted through
 * ListenerDispatcher to every listener in the static set.
 */
package com.netease.nimlib.v2.notification2;

import com.netease.nimlib.SdkState;
import com.netease.nimlib.dispatch.ListenerDispatcher;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.sdk.v2.statistics.V2NIMStatisticsListener;
import com.netease.nimlib.sdk.v2.statistics.model.V2NIMLinkAddress;

import java.util.concurrent.CopyOnWriteArraySet;

public class StatisticsNotificationCenter {
    private static final CopyOnWriteArraySet<V2NIMStatisticsListener> listeners = new CopyOnWriteArraySet<>();

    public static boolean addListener(V2NIMStatisticsListener listener) {
        return listeners.add(listener);
    }

    public static boolean removeListener(V2NIMStatisticsListener listener) {
        return listeners.remove(listener);
    }

    /**
     * LBS 单次请求记录通知，仅在统计开启时分发
     *
     * @param record 请求记录
     */
    public static void notifyLbsSingleRequestRecord(String record) {
        // The check is made when notify is called; the posted task does not check again, so
        // disabling statistics later does not stop a task already posted.
        if (!SdkState.isStatisticsEnabled()) return;
        NimLog.debug("V2NIMStatisticsNotificationCenter", "onLbsSingleRequestRecord");

        ListenerDispatcher.post(() -> {
            for (V2NIMStatisticsListener listener : listeners) {
                listener.onLbsSingleRequestRecord(record);
            }
        });
    }

    /**
     * 连接记录通知，仅在统计开启时分发
     *
     * @param linkAddress 连接地址
     */
    public static void notifyConnectRecord(LinkAddress linkAddress) {
        if (!SdkState.isStatisticsEnabled()) return;
        if (linkAddress == null) {
            NimLog.error("V2NIMStatisticsNotificationCenter", "onConnectRecord, linkAddress is null");
            return;
        }

        // Converted once on the caller's thread, so all listeners share one V2NIMLinkAddress
        // instance.
        V2NIMLinkAddress v2NIMLinkAddress = buildLinkAddress(linkAddress);

        NimLog.debug("V2NIMStatisticsNotificationCenter", "onConnectRecord");

        ListenerDispatcher.post(() -> {
            for (V2NIMStatisticsListener listener : listeners) {
                listener.onConnectRecord(v2NIMLinkAddress);
            }
        });
    }

    /**
     * Reads ip and port as fields and the rest through getters. It also includes the address's
     * string form and the type of its operation.
     */
    private static V2NIMLinkAddress buildLinkAddress(LinkAddress address) {
        return new V2NIMLinkAddress(
                address.ip,
                address.port,
                address.getIpType(),
                address.getHostname(),
                address.getProtocol(),
                address.toString(),
                address.getOperation().getOperationType()
        );
    }
}
