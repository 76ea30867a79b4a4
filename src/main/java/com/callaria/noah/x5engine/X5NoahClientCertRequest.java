/*
 * Does the same job for the X5 engine's ClientCertRequest, so client-certificate requests from X5
 * can be answered through the shared INoahClientCertRequest interface. Every method passes
 * straight through to the wrapped request.
 */
package com.callaria.noah.x5engine;

import com.callaria.noah.web.INoahClientCertRequest;
import com.tencent.smtt.export.external.interfaces.ClientCertRequest;

import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class X5NoahClientCertRequest implements INoahClientCertRequest {
    /**
     * Held for the object's lifetime; no method checks or replaces it.
     */
    private final ClientCertRequest request;

    public X5NoahClientCertRequest(ClientCertRequest request) {
        this.request = request;
    }

    @Override
    public void cancel() {
        request.cancel();
    }

    @Override
    public String getHost() {
        return request.getHost();
    }

    @Override
    public String[] getKeyTypes() {
        return request.getKeyTypes();
    }

    @Override
    public int getPort() {
        return request.getPort();
    }

    @Override
    public Principal[] getPrincipals() {
        return request.getPrincipals();
    }

    @Override
    public void ignore() {
        request.ignore();
    }

    @Override
    public void proceed(PrivateKey privateKey, X509Certificate[] chain) {
        request.proceed(privateKey, chain);
    }
}
