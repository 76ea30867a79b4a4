/*
 * Rewrites backend request URLs onto the current API base before CallFactoryProxy passes them to
 * the wrapped factory.
 */
package com.ixtavan.ei.common.http;

import com.ixtavan.ei.common.utils.XLog;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class BackendCallFactroy extends CallFactoryProxy {

    public BackendCallFactroy(Call.Factory delegate) {
        super(delegate);
    }

    @Override
    protected HttpUrl getNewUrl(String baseUrlName, Request request) {
        XLog.INSTANCE.d("BackendCallFactroy", "baseUrlName : " + baseUrlName + " "
                + "request " + request.url());
        String requestUrl = request.url().toString();
        // Logging URLs pass through unchanged; this test must come first because they also contain
        // the generic backend text.
        if (requestUrl.contains("log.backend.example")) {
            return HttpUrl.get(requestUrl);
        } else if (requestUrl.contains("backend.example")) {
            int index = requestUrl.indexOf(".example");
            String url = baseUrlName + requestUrl.substring(index + 8);
            return HttpUrl.get(url);
        }
        // Null makes CallFactoryProxy send the original request.
        return null;
    }
}
