/*
 * Splits a link string of the form host@tlsVerifyDomain into the part passed to LinkAddress and
 * the domain used for TLS verification. It keeps the trimmed original string for logs and reports,
 * and both constructors end by setting the link type to TLS.
 */
package com.netease.nimlib.push.tls;

import android.text.TextUtils;

import com.netease.nimlib.push.net.lbs.LinkAddress;

/**
 * TLS 探测链接地址，格式为 host@tlsVerifyDomain，域名部分可省略。
 */
public class TlsLinkAddress extends LinkAddress {
    /** 原始链接字符串（已去除首尾空白）。 */
    private final String rawLink;
    /** TLS 握手校验使用的服务端域名；链接中缺失时为空。 */
    private final String tlsVerifyDomain;

    /**
     * 构造 TLS 链接地址，格式为 host@tlsVerifyDomain。
     */
    public TlsLinkAddress(String rawLink) {
        // parseHost is static and runs inside the super call, because super must come first.
        // Trace: " h:1 @ d " trims to "h:1 @ d", splits at '@' index 4, and gives host "h:1" and
        // verify domain "d".
        super(parseHost(rawLink));
        this.rawLink = trimOrEmpty(rawLink);
        this.tlsVerifyDomain = parseVerifyDomain(rawLink);
        setLinkType(LinkAddress.LinkType.TLS);
    }

    /**
     * 复制构造函数。
     */
    public TlsLinkAddress(TlsLinkAddress link) {
        super(link);
        // A null source gives empty strings here instead of nulls; super(link) still receives the
        // null as it is.
        this.rawLink = link == null ? "" : link.rawLink;
        this.tlsVerifyDomain = link == null ? "" : link.tlsVerifyDomain;
        setLinkType(LinkAddress.LinkType.TLS);
    }

    /**
     * 返回原始链接字符串。
     */
    public String getRawLink() {
        return rawLink;
    }

    /**
     * 返回 TLS 握手校验域名；链接中没有携带域名时为空字符串。
     */
    public String getTlsVerifyDomain() {
        return tlsVerifyDomain;
    }

    private static String parseHost(String rawLink) {
        String trimmed = trimOrEmpty(rawLink);
        if (TextUtils.isEmpty(trimmed)) {
            return trimmed;
        }
        int splitIndex = trimmed.indexOf('@');
        // Only the first '@' splits, so "a@b@c" gives host "a" and leaves "b@c" as the verify
        // domain.
        return (splitIndex >= 0 ? trimmed.substring(0, splitIndex) : trimmed).trim();
    }

    private static String parseVerifyDomain(String rawLink) {
        String trimmed = trimOrEmpty(rawLink);
        if (TextUtils.isEmpty(trimmed)) {
            return "";
        }
        int splitIndex = trimmed.indexOf('@');
        // No '@' at all, or nothing after it as in "a@", gives an empty verify domain.
        if (splitIndex < 0 || splitIndex + 1 >= trimmed.length()) {
            return "";
        }
        return trimmed.substring(splitIndex + 1).trim();
    }

    private static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    @Override
    public String describe() {
        return "TlsLinkAddress{"
                + "rawLink='" + rawLink + '\''
                + ", ip='" + ip + '\''
                + ", port=" + port
                + ", tlsVerifyDomain='" + tlsVerifyDomain + '\''
                + ", isValid=" + isValid()
                + '}';
    }

    @Override
    public String toString() {
        // Delegates to LinkAddress, so rawLink and tlsVerifyDomain appear only in describe().
        return super.toString();
    }
}
