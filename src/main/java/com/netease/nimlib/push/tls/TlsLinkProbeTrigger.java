/*
 * Submits a TLS probe only when each check passes, in this order: a context exists, and the A/B
 * config is present and enabled. Then the network must be connected, the current link must be TCP,
 * the app must not be known to be in the background, and the cache must still allow probing. A
 * failed check logs and returns, and any Throwable is logged and swallowed, so trigger itself
 * never throws to its caller.
 */
package com.netease.nimlib.push.tls;

import com.netease.nimlib.abtest.AbTestManager;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.network.NetworkMonitor;
import com.netease.nimlib.push.PushClient;
import com.netease.nimlib.push.net.lbs.LinkAddress;

/**
 * TLS 预探测触发点，集中处理开关、链路和前后台条件判定。
 */
public class TlsLinkProbeTrigger {
    private static final String TAG = "TlsLinkProbeTrigger";

    /**
     * 满足条件时提交 TLS 探测，异常会被忽略。
     */
    public static void trigger(TlsProbeContext probeContext, LinkAddress currentLink) {
        try {
            if (probeContext == null) {
                NimLog.d(TAG, TlsLogFormatter.format("skip TLS probe as context is null"));
                return;
            }
            TlsProbeConfig probeConfig = AbTestManager.getInstance().getTlsProbeConfig();
            if (probeConfig == null || !probeConfig.isEnabled()) {
                NimLog.d(TAG, TlsLogFormatter.format("skip TLS probe as AB disabled, context=" + probeContext + ", config=" + probeConfig));
                return;
            }
            if (!NetworkMonitor.isNetworkConnected()) {
                NimLog.e(TAG, TlsLogFormatter.format("skip TLS probe as isNetworkConnected false, context=" + probeContext));
                return;
            }
            if (!isTcpLink(currentLink)) {
                NimLog.d(TAG, TlsLogFormatter.format("skip TLS probe as current link is not TCP, context=" + probeContext
                        + ", link=" + currentLink + ", linkType=" + (currentLink == null ? null : currentLink.getLinkType())));
                return;
            }
            PushClient pushService = PushClient.getInstance();
            // A null PushClient does not block the probe; only a reported background state does.
            if (pushService != null && !pushService.isAppForeground()) {
                NimLog.d(TAG, TlsLogFormatter.format("skip TLS probe as app is background, context=" + probeContext));
                return;
            }
            // canProbe is also true before any LBS config has been loaded, so a probe can be
            // submitted before links are known; the task resolves its link from the cache when it
            // runs.
            if (!TlsLinkCache.getInstance().canProbe()) {
                NimLog.d(TAG, TlsLogFormatter.format("skip TLS probe as no available tlslink in memory, context=" + probeContext));
                return;
            }
            NimLog.d(TAG, TlsLogFormatter.format("trigger TLS probe, context=" + probeContext + ", config=" + probeConfig));
            TlsLinkManager.getInstance().submitProbe(probeContext, probeConfig);
        } catch (Throwable e) {
            NimLog.e(TAG, TlsLogFormatter.format("ignore TLS probe trigger exception, context=" + probeContext), e);
        }
    }

    /**
     * 当前链路是否为 TCP。
     */
    private static boolean isTcpLink(LinkAddress currentLink) {
        // A null link or any other type, TLS included, returns false, so probes are never started
        // from a link that is not TCP.
        return currentLink != null && currentLink.getLinkType() == LinkAddress.LinkType.TCP;
    }
}
