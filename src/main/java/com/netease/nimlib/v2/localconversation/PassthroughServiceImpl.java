/*
 * Provides HTTP proxying and passthrough listener registration for V2 callers. httpProxy checks
 * login and the request, wraps the request in an HttpProxyRequest with a callback from
 * createCallback(), and hands it to the shared RequestDispatcher. The method returns before any
 * response arrives. Both listener methods pass the listener to PassthroughNotificationCenter only
 * after a V2 mode check and a null check. Each logs the center's boolean result but gives the
 * caller no return value.
 */
package com.netease.nimlib.v2.localconversation;

import com.netease.nimlib.biz.RequestDispatcher;
import com.netease.nimlib.biz.request.passthrough.HttpProxyRequest;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.passthrough.V2NIMPassthroughListener;
import com.netease.nimlib.sdk.v2.passthrough.V2NIMPassthroughService;
import com.netease.nimlib.sdk.v2.passthrough.model.V2NIMProxyRequest;
import com.netease.nimlib.sdk.v2.passthrough.model.V2NIMProxyResponse;
import com.netease.nimlib.v2.notification2.PassthroughNotificationCenter;

public class PassthroughServiceImpl extends BaseV2Service implements V2NIMPassthroughService {

    @Override
    public void httpProxy(V2NIMProxyRequest v2NIMProxyRequest, V2NIMSuccessCallback<V2NIMProxyResponse> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        // Login is checked before the request itself, so a logged-out call with a null request
        // never reaches the parameter check below.
        if (!checkLoggedIn("httpProxy")) {
            return;
        }

        // The null test comes first, so isValid() is never called on null. Both cases fail with
        // the same invalid-parameter code and description.
        if (v2NIMProxyRequest == null || !v2NIMProxyRequest.isValid()) {
            NimLog.warn("V2NIMPassthroughService", "httpProxy request is null or invalid");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getDescription());
            return;
        }

        HttpProxyRequest httpProxyRequest = new HttpProxyRequest(v2NIMProxyRequest);
        // The async flag and callback are set before dispatch(), so the dispatcher receives a
        // fully configured request.
        httpProxyRequest.setAsync(true);
        httpProxyRequest.setCallback(createCallback());
        RequestDispatcher.getInstance().dispatch(httpProxyRequest);
    }

    @Override
    public void addPassthroughListener(V2NIMPassthroughListener listener) {
        if (!checkV2Mode("V2NIMPassthroughService", "addPassthroughListener")) {
            NimLog.warn("V2NIMPassthroughService", "addPassthroughListener checkV2ModeValid failed");
            return;
        }
        if (listener == null) {
            NimLog.debug("V2NIMPassthroughService", "addPassthroughListener listener is null");
            return;
        }
        // Whether the listener was added is only logged. A null listener or a failed V2 mode check
        // returns early and never reaches the notification center.
        boolean result = PassthroughNotificationCenter.addListener(listener);
        NimLog.debug("V2NIMPassthroughService", "addPassthroughListener listener =" + listener + " result =" + result);
    }

    @Override
    public void removePassthroughListener(V2NIMPassthroughListener listener) {
        if (!checkV2Mode("V2NIMPassthroughService", "removePassthroughListener")) {
            NimLog.warn("V2NIMPassthroughService", "removePassthroughListener checkV2ModeValid failed");
            return;
        }
        if (listener == null) {
            NimLog.debug("V2NIMPassthroughService", "removePassthroughListener listener is null");
            return;
        }
        boolean result = PassthroughNotificationCenter.removeListener(listener);
        NimLog.debug("V2NIMPassthroughService", "removePassthroughListener listener =" + listener + " result =" + result);
    }
}
