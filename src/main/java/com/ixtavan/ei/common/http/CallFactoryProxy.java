/*
 * Wraps an OkHttp Call.Factory so that each new call first asks the subclass for a replacement
 * URL, built from the API base URL currently held by BackendEnv. When one is returned, the request
 * is rebuilt with that URL; otherwise the original request goes to the delegate unchanged.
 */
package com.ixtavan.ei.common.http;

import com.ixtavan.ei.common.utils.XLog;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * 一层okhttp代理
 */
public abstract class CallFactoryProxy implements Call.Factory {
    private static final String NAME_BASE_URL = "BaseUrlName";

    private final Call.Factory delegate;

    public CallFactoryProxy(Call.Factory delegate) {
        this.delegate = delegate;
    }

    @Override
    public Call newCall(Request request) {
        // Read on every call, so a change in BackendEnv applies to the next request without
        // rebuilding the factory.
        String baseUrlName = BackendEnv.Companion.getInstance().getApiUrl();
        HttpUrl newUrl = getNewUrl(baseUrlName, request);
        if (newUrl != null) {
            Request newReuqest;
            // For POST the body is set again on the builder; for other methods only the URL is
            // replaced on the copied builder.
            if (request.method().equalsIgnoreCase("post")) {
                newReuqest = request.newBuilder().url(newUrl).post(request.body()).build();
            } else {
                newReuqest = request.newBuilder().url(newUrl).build();
            }
            XLog.INSTANCE.d("BackendCallFactroy", "newUrl : " + newUrl + " "
                    + "request " + request.url());
            return delegate.newCall(newReuqest);
        }
        return delegate.newCall(request);
    }

    //根据baseUrlName 返回新的请求url
    protected abstract HttpUrl getNewUrl(String baseUrlName, Request request);

}
