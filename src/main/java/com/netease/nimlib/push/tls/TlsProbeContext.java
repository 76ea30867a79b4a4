/*
 * Immutable snapshot of the login attempt that triggers a TLS probe. It holds the task id, a text
 * form of the link in use, the protocol field built for reports, the probe target's business type
 * and target, and the trigger reason. Every field is stored as an empty string rather than null,
 * so readers and toString need no null checks.
 */
package com.netease.nimlib.push.tls;

import com.netease.nimlib.push.net.lbs.LinkAddress;

/**
 * TLS 预探测上下文。
 */
public class TlsProbeContext {
    /** 本轮登录任务 ID，用于串联登录与 TLS 探测。 */
    private final String loginTaskId;
    /** 当前使用链路的描述。 */
    private final String tcpLink;
    /** 协议字段。 */
    private final String protocol;
    /** 业务类型。 */
    private final String businessType;
    /** 协议目标。 */
    private final String protocolTarget;
    /** 触发本轮 TLS 探测的业务原因。 */
    private final String triggerReason;

    /**
     * 创建 TLS 预探测上下文，null 字段按空字符串保存。
     */
    public TlsProbeContext(String loginTaskId, String tcpLink, String protocol, String businessType, String protocolTarget,
            String triggerReason) {
        this.loginTaskId = loginTaskId == null ? "" : loginTaskId;
        this.tcpLink = tcpLink == null ? "" : tcpLink;
        this.protocol = protocol == null ? "" : protocol;
        this.businessType = businessType == null ? "" : businessType;
        this.protocolTarget = protocolTarget == null ? "" : protocolTarget;
        this.triggerReason = triggerReason == null ? "" : triggerReason;
    }

    /**
     * 从现有上报工具方法构造的 protocol 字段创建上下文。
     */
    public static TlsProbeContext create(String loginTaskId, LinkAddress usedLink, ProbeTarget probeTarget, String triggerReason,
            int loginType, String protocolTarget) {
        // The protocolTarget parameter only feeds this built protocol string. The stored
        // protocolTarget field comes from probeTarget.getTarget() instead.
        String proto = com.netease.nimlib.report.extension.ReportFieldBuilder.build(
                "protocol", Integer.valueOf(loginType), protocolTarget);
        // usedLink.toString() is captured now, so later changes to that link object are not
        // reflected in the context.
        return new TlsProbeContext(loginTaskId,
                usedLink == null ? "" : usedLink.toString(),
                proto,
                probeTarget == null ? "" : probeTarget.getBusinessType(),
                probeTarget == null ? "" : probeTarget.getTarget(),
                triggerReason);
    }

    /**
     * 获取本轮登录任务 ID。
     */
    public String getLoginTaskId() {
        return loginTaskId;
    }

    /**
     * 获取当前登录链路快照。
     */
    public String getTcpLink() {
        return tcpLink;
    }

    /**
     * 获取登录阶段上报使用的 protocol 字段。
     */
    public String getProtocol() {
        return protocol;
    }

    @Override
    public String toString() {
        // The protocol field is not included in this text.
        return "TlsProbeContext{"
                + "loginTaskId='" + loginTaskId + '\''
                + ", tcpLink='" + tcpLink + '\''
                + ", businessType='" + businessType + '\''
                + ", protocolTarget='" + protocolTarget + '\''
                + ", triggerReason='" + triggerReason + '\''
                + '}';
    }
}
