/*
 * Shared precondition checks for V2 remote services, in two styles. The check* methods report a
 * failure themselves through the current callback response and return a flag. createV2ModeError
 * and getLoginStateError instead return a V2NIMError, or null when the call may proceed, and send
 * nothing. Every check runs the V2-mode test first, so outside V2 mode a call fails with a MISUSE
 * code before login or data readiness is looked at.
 */
package com.netease.nimlib.v2.localconversation;

import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.NimConfig;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.AuthManager2;
import com.netease.nimlib.transaction.BaseRemoteService;
import com.netease.nimlib.v2.conversation.cache.ConversationCache;
import com.netease.nimlib.v2.error.V2ErrorImpl;

public abstract class BaseV2Service extends BaseRemoteService {

    /**
     * Returns true in V2 mode; otherwise it logs, sends a MISUSE error through
     * getCallbackResponse() and returns false, so the caller only needs to return.
     */
    protected boolean checkV2Mode(String className, String methodName) {
        if (NimConfig.isV2Mode()) {
            return true;
        }
        String errMsg = className + " " + methodName + " can only call in V2 model";
        NimLog.f("V2ServiceRemoteImpl", errMsg);
        getCallbackResponse().setError(V2NIMErrorCode.V2NIM_ERROR_CODE_MISUSE.getCode(), errMsg).send();
        return false;
    }

    /**
     * Non-sending counterpart of checkV2Mode: null means V2 mode is on; otherwise it builds the
     * same MISUSE error for the caller to deliver.
     */
    protected V2NIMError createV2ModeError(String className, String methodName) {
        if (NimConfig.isV2Mode()) {
            return null;
        }
        String errMsg = className + " " + methodName + " can only call in V2 model";
        NimLog.f("V2ServiceRemoteImpl", errMsg);
        return new V2ErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_MISUSE.getCode(), errMsg);
    }

    /** 返回 true 表示服务当前不可用，且已回调失败 */
    protected boolean checkServiceReady(String methodName) {
        // The meaning is the reverse of checkLoggedIn, since true here means the call has already
        // failed. Checks run in the order V2 mode, cloud conversation switch, cache readiness, and
        // the first failure picks the code: MISUSE, MISUSE, then ILLEGAL_STATE. When checkV2Mode
        // fails it has already sent its own error, so nothing more is sent here.
        if (!checkV2Mode("V2ServiceRemoteImpl", methodName)) {
            NimLog.f("V2ServiceRemoteImpl", methodName + " checkV2ModeValid failed");
            return true;
        }
        if (!NimConfig.isV2CloudConversationEnabled()) {
            NimLog.f("V2ServiceRemoteImpl", methodName + " enableV2CloudConversation not enable");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_MISUSE.getCode(), "enableV2CloudConversation not enable");
            return true;
        }
        if (!ConversationCache.getInstance().isDataReady()) {
            NimLog.f("V2ServiceRemoteImpl", methodName + " isDataReady failed");
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE.getCode(), "data not ready");
            return true;
        }
        return false;
    }

    /**
     * True means the caller may go on; false means an error was already sent, either MISUSE from
     * checkV2Mode or ILLEGAL_STATE when AuthManager2 has no account.
     */
    protected boolean checkLoggedIn(String methodName) {
        if (!checkV2Mode("V2ServiceRemoteImpl", methodName)) {
            NimLog.f("V2ServiceRemoteImpl", methodName + " checkV2ModeValid failed");
            return false;
        }
        String account = AuthManager2.getAccount();
        if (account == null) {
            String errMsg = "perform failed, not login yet";
            NimLog.f("V2ServiceRemoteImpl", errMsg);
            notifyFailure(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE.getCode(), errMsg);
            return false;
        }
        return true;
    }

    /**
     * Returns null only when in V2 mode and logged in; otherwise it returns the first failing
     * condition's error without sending it.
     */
    protected V2NIMError getLoginStateError(String methodName) {
        V2NIMError error = createV2ModeError("V2ServiceRemoteImpl", methodName);
        if (error != null) {
            NimLog.f("V2ServiceRemoteImpl", methodName + " checkV2ModeValid failed");
            return error;
        }
        final String account = AuthManager2.getAccount();
        if (account == null) {
            String errMsg = "perform failed, not login yet";
            NimLog.f("V2ServiceRemoteImpl", errMsg);
            return new V2ErrorImpl(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE.getCode(), errMsg);
        }
        return null;
    }
}
