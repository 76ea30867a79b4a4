/*
 * Interceptor that sends every request to the scheme, host and port of the API URL currently held
 * by BackendEnv, keeping the original path, query, headers and body.
 */
package com.ixtavan.ei.common.http;

import com.ixtavan.ei.common.utils.XLog;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class OkhttpUrlInterrceptor implements Interceptor {
    @Override public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The API URL must parse as an HTTP or HTTPS URL; parse returns null otherwise and the
        // host() call below then throws.
        HttpUrl host = HttpUrl.parse(BackendEnv.Companion.getInstance().getApiUrl());
        Request.Builder builder = request.newBuilder();
        XLog.INSTANCE.d("okhttp",
            "OkhttpUrlInterrceptor : " + host.host() + " " +
                ""
                + host.scheme() + " " + host.port());
        HttpUrl.Builder urlBuilder =
            request.url().newBuilder().scheme(host.scheme()).host(host.host()).port(host.port());
        builder.url(urlBuilder.build());
        request = builder.build();
        return chain.proceed(request);
    }
}
