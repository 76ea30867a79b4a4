/*
 * Singleton front end that wraps each probe request in a TlsScheduledTask and hands it to a
 * TlsTaskController. destroy shuts that controller down and drops the instance, so the next
 * getInstance builds a fresh manager and controller.
 */
package com.netease.nimlib.push.tls;

import com.netease.nimlib.log.NimLog;

/**
 * TLS 预探测链路管理器，负责调度 TLS 链接探测任务。
 */
public class TlsLinkManager {

    private static TlsLinkManager instance;
    private final TlsTaskController executor;

    /**
     * 获取 TLS 预探测链路管理器。
     */
    public static synchronized TlsLinkManager getInstance() {
        if (instance == null) {
            instance = new TlsLinkManager();
        }
        return instance;
    }

    /**
     * 销毁并释放当前 TLS 预探测链路管理器持有的资源。
     */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.shutdown();
        }
        instance = null;
    }

    public TlsLinkManager() {
        // Touching the cache singleton here creates it, which registers its LBS listener before
        // any probe is scheduled.
        TlsLinkCache.getInstance();
        executor = new TlsTaskController();
    }

    /**
     * 提交一个 TLS 探测任务。
     */
    public void submitProbe(TlsProbeContext probeContext, TlsProbeConfig probeConfig) {
        NimLog.d("TlsLinkManager", TlsLogFormatter.format("submit tls probe task: " + probeContext + ", config=" + probeConfig));
        executor.schedule(new TlsScheduledTask(probeContext, probeConfig));
    }

    /**
     * 停止当前 TLS 预探测任务调度和执行。
     */
    public void shutdown() {
        NimLog.d("TlsLinkManager", TlsLogFormatter.format("shutdown tls link manager"));
        executor.shutdown();
    }
}
