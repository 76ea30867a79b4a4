// Stand-in for the bjhl pay SDK response callback.
package com.baijiahulian.pay.sdk.api.utils;

public abstract class AbsHttpResponse<T> {
    public abstract void onSuccess(T result, int code);

    public abstract void onFailed(HttpResponseError error, int code);
}
