/*
 * String helpers that put the "[TLS_LINK] " prefix on a log message only when it concerns a link
 * of type TLS.
 */
package com.netease.nimlib.push.tls;

import com.netease.nimlib.push.net.lbs.LinkAddress;

/**
 * TLS 预探测链路日志辅助类。
 */
public final class TlsLogUtil {

    /**
     * 为日志追加 TLS 前缀。
     */
    public static String prefixMessage(String message) {
        // A null message yields just the prefix.
        return "[TLS_LINK] " + (message == null ? "" : message);
    }

    /**
     * 根据链路类型为日志追加 TLS 前缀。
     */
    public static String prefixForLink(LinkAddress link, String message) {
        if (link != null) {
            return prefixForLinkType(link.getLinkType(), message);
        }
        // A null link returns the message unchanged, even if the message is null.
        return message;
    }

    /**
     * 根据链路类型为日志追加 TLS 前缀。
     */
    public static String prefixForLinkType(LinkAddress.LinkType type, String message) {
        if (type == LinkAddress.LinkType.TLS) {
            return prefixMessage(message);
        }
        return message;
    }

}
