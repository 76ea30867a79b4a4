/*
 * One probe job that captures the schedule time, network type, config and login context when
 * built; execute runs on the caller's thread. execute reserves the head link from TlsLinkCache and
 * stops if none is available or the same host:port is already probing. Otherwise it reports the
 * start, runs TlsSocketProber with the config's timeouts, and reports the end result with the
 * diagnostics JSON. It then hands the reservation back to the cache in a finally block. A null
 * config is replaced by defaultProbeConfig.
 */
package com.netease.nimlib.push.tls;

import android.os.SystemClock;

import com.netease.nimlib.NimConfig;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.net.lbs.LinkAddress;
import com.netease.nimlib.report.LinkReporter;
import com.netease.nimlib.util.NetworkUtil;

/**
 * 调度好的 TLS 预探测任务。
 */
public class TlsScheduledTask {
    private final long scheduledTime;
    private final int networkType;
    private final TlsProbeConfig probeConfig;
    /** 触发本轮预探测时透传下来的登录上下文，为空时跳过探测。 */
    private final TlsProbeContext probeContext;
    /** 从登录上下文取出的链路与协议信息，上下文为空时为空字符串。 */
    private final String tcpLink;
    private final String protocol;

    /**
     * 创建 TLS 预探测任务，调度时间和网络类型取创建时的当前值。
     */
    public TlsScheduledTask(TlsProbeContext probeContext, TlsProbeConfig probeConfig) {
        // elapsedRealtime counts from boot and is monotonic, so scheduledTime is not affected by
        // wall-clock changes.
        this(probeContext, probeConfig, SystemClock.elapsedRealtime(), NetworkUtil.getNetworkType(NimConfig.getContext()));
    }

    /**
     * 创建 TLS 预探测任务，按调用方给定的调度时间和网络类型记录任务快照。
     */
    TlsScheduledTask(TlsProbeContext probeContext, TlsProbeConfig probeConfig, long scheduledTime, int networkType) {
        this.scheduledTime = scheduledTime;
        this.networkType = networkType;
        this.probeContext = probeContext;
        this.probeConfig = probeConfig == null ? defaultProbeConfig() : probeConfig;
        // Copied once from the context; both are empty strings when the context is null.
        this.tcpLink = probeContext == null ? "" : probeContext.getTcpLink();
        this.protocol = probeContext == null ? "" : probeContext.getProtocol();
    }

    /**
     * 获取任务调度时间。
     */
    public long getScheduledTime() {
        return scheduledTime;
    }

    /**
     * 获取任务调度时的网络类型。
     */
    public int getNetworkType() {
        return networkType;
    }

    /**
     * 执行任务。
     */
    public void execute() {
        // Returning here reserves nothing, so the cache is left untouched.
        if (probeContext == null) {
            NimLog.d("TlsScheduledTask", TlsLogFormatter.format("skip tls probe as no probeContext"));
            return;
        }
        NimLog.d("TlsScheduledTask", TlsLogFormatter.format("execute tls probe task: " + this));

        TlsProbeDiagnostics diagnostics = new TlsProbeDiagnostics();
        diagnostics.setLoginTaskId(probeContext.getLoginTaskId());
        // The protocol string is passed as the second argument, so it is written to the
        // tcp_failed_reason field of the report JSON.
        diagnostics.setTcpResult(tcpLink, protocol);
        // Reservation happens first; a reserved link is already removed from the cache, and once
        // the try block is entered, the finally releases its host:port.
        TlsLinkCache.ProbeReservation probeReservation = TlsLinkCache.getInstance().reserveCurrentLink();
        TlsLinkAddress address = probeReservation.getLink();
        TlsProbeResult fetchResult = fetchAddress(address);
        NimLog.d("TlsScheduledTask", TlsLogFormatter.format("tls probe address fetch result: " + fetchResult
                + ", address=" + (address == null ? null : address.describe())));
        // fetchAddress fails only for a null link, so this stops on an empty reservation; the null
        // check guards the later dereferences as well.
        if (!fetchResult.isSuccess() || address == null) {
            NimLog.d("TlsScheduledTask", TlsLogFormatter.format("skip tls socket probe as address fetch failed"));
            return;
        }
        // A duplicate reservation holds no key of its own. Returning before onTlsProbeFinished
        // keeps it from freeing the key of the probe that does hold it.
        if (!probeReservation.isReserved()) {
            NimLog.d("TlsScheduledTask", TlsLogFormatter.format("skip tls socket probe as same host and port is probing"));
            return;
        }

        // The reported link is a plain LinkAddress built from host, ip and port, tagged with the
        // context's login task id.
        LinkAddress reportLink = toNetLink(address);
        TlsProbeResult probeResult = null;
        boolean probeSuccess = false;
        try {
            NimLog.d("TlsScheduledTask", TlsLogFormatter.format("tls probe start with address: " + address.describe()));
            LinkReporter.reportStart(reportLink);

            TlsSocketProber prober = new TlsSocketProber(new ProbeConfigAdapter(probeConfig));
            probeResult = prober.probe(address, diagnostics);
            // A null result counts as a failure.
            probeSuccess = probeResult != null && probeResult.isSuccess();
            NimLog.d("TlsScheduledTask", TlsLogFormatter.format("tls probe socket result: " + probeResult));
            reportResult(reportLink, address.getRawLink(), probeResult, diagnostics);
        } finally {
            // Runs even if probing or reporting throws. It frees the host:port and, for a success
            // in the current version, stops the cache from offering further links.
            TlsLinkCache.getInstance().onTlsProbeFinished(probeReservation, probeSuccess);
        }
    }

    /**
     * 根据缓存中取到的链接生成地址获取结果。
     */
    private TlsProbeResult fetchAddress(TlsLinkAddress address) {
        if (address == null) {
            // An empty reservation yields a failure; any present link succeeds with code 0 and no
            // body.
            return TlsProbeResult.failure(-103, "tlslink cache has no available address");
        }
        return TlsProbeResult.success(0,
                "fetch tls address success from tlslink cache", null);
    }

    /**
     * 上报探测结果，结果为空时按失败上报。
     */
    private void reportResult(LinkAddress reportLink, String rawLinkForLog, TlsProbeResult result, TlsProbeDiagnostics diagnostics) {
        if (result == null) {
            result = TlsProbeResult.failure(-999, "tls probe result is null");
        }
        String description = diagnostics.toJsonString(result);
        boolean success = result.isSuccess();
        // Success is always reported with code 0 whatever the result's own code, while failures
        // keep theirs, for example -999 for a null result.
        int code = success ? 0 : result.getCode();
        NimLog.d("TlsScheduledTask", TlsLogFormatter.format("report tls probe result: target=" + reportLink
                + ", code=" + code
                + ", success=" + success
                + ", descriptionLength=" + (description == null ? 0 : description.length())));
        LinkReporter.reportEnd(reportLink, rawLinkForLog, code, description, success);
    }

    private LinkAddress toNetLink(TlsLinkAddress address) {
        LinkAddress reportLink = new LinkAddress(address.host, address.ip, address.port);
        reportLink.setLoginTaskId(probeContext.getLoginTaskId());
        return reportLink;
    }

    @Override
    public String toString() {
        return "TlsScheduledTask{"
                + "scheduledTime=" + scheduledTime
                + ", networkType=" + networkType
                + ", probeConfig=" + probeConfig
                + ", probeContext=" + probeContext
                + '}';
    }

    /**
     * 默认探测配置，未传入配置时使用。
     */
    private static TlsProbeConfig defaultProbeConfig() {
        return new TlsProbeConfig(true, 60000L, 60000L);
    }

    /**
     * Adapts TlsProbeConfig to the prober's timeout interface, passing both timeouts through
     * unchanged.
     */
    private static class ProbeConfigAdapter implements TlsSocketProber.ProbeTimeoutProvider {
        private final TlsProbeConfig probeConfig;

        private ProbeConfigAdapter(TlsProbeConfig probeConfig) {
            this.probeConfig = probeConfig;
        }

        @Override
        public long getConnectTimeout() {
            return probeConfig.getConnectTimeout();
        }

        @Override
        public long getReadTimeout() {
            return probeConfig.getReadTimeout();
        }
    }
}
