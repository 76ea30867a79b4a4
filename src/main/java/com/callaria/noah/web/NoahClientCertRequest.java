/*
 * Adapts the platform's android.webkit ClientCertRequest to INoahClientCertRequest, so code
 * written against that interface can answer a server's request for a client certificate during
 * mutual authentication. Each method passes the call straight to the wrapped request and returns
 * its result unchanged.
 */
package com.callaria.noah.web;

import android.webkit.ClientCertRequest;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/** 双向认证时服务器请求客户端证书，该对象用于响应该证书请求 */
public class NoahClientCertRequest implements INoahClientCertRequest {
    /**
     * Set once in the constructor, and every method delegates to it, so a null here fails only
     * when a method is called.
     */
    private final ClientCertRequest request;

    public NoahClientCertRequest(ClientCertRequest request) {
        this.request = request;
    }

    /** 取消证书请求 */
    @Override
    public void cancel() {
        request.cancel();
    }

    /** 返回请求的主机名 */
    @Override
    public String getHost() {
        return request.getHost();
    }

    /** 返回服务器请求的密钥类型 */
    @Override
    public String[] getKeyTypes() {
        return request.getKeyTypes();
    }

    /** 返回请求的端口 */
    @Override
    public int getPort() {
        return request.getPort();
    }

    /** 返回被服务器接受去选择一个证书的约束机构 */
    @Override
    public Principal[] getPrincipals() {
        return request.getPrincipals();
    }

    /** 忽略请求 */
    @Override
    public void ignore() {
        request.ignore();
    }

    /** 继续使用提供的密钥和证书链进行授权 */
    @Override
    public void proceed(PrivateKey privateKey, X509Certificate[] chain) {
        request.proceed(privateKey, chain);
    }
}
