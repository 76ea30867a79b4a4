/*
 * Implements the V2 login service by checking arguments and delegating. Login and logout go to
 * BizManager with the current transaction, and status and client queries read V2LoginStateManager,
 * LoginState and LoginClientManager. kickOffline and the chatroom address lookup send protocol
 * requests. Argument failures are answered through replyError, while the chatroom lookup builds
 * its own RequestTask so its response becomes either a success reply with the address list or a
 * failure reply with the server result code. The four listener methods have empty bodies.
 */
package com.netease.nimlib.v2.localconversation;

import android.text.TextUtils;

import com.netease.nimlib.LoginState;
import com.netease.nimlib.biz.BizManager;
import com.netease.nimlib.biz.response.Response;
import com.netease.nimlib.biz.task.RequestTask;
import com.netease.nimlib.log.NimLog;
import com.netease.nimlib.push.protocol.request.ChatroomLinkAddressRequest;
import com.netease.nimlib.push.protocol.response.ChatroomLinkAddressResponse;
import com.netease.nimlib.report.EventReporter;
import com.netease.nimlib.report.model.ReportErrorType;
import com.netease.nimlib.report.model.ReportResultType;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.v2.V2NIMErrorCode;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginDetailListener;
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginListener;
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginService;
import com.netease.nimlib.sdk.v2.auth.V2NIMReconnectDelayProvider;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMConnectStatus;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;
import com.netease.nimlib.sdk.v2.auth.model.V2NIMDataSyncDetail;
import com.netease.nimlib.sdk.v2.auth.model.V2NIMKickedOfflineDetail;
import com.netease.nimlib.sdk.v2.auth.model.V2NIMLoginClient;
import com.netease.nimlib.sdk.v2.auth.option.V2NIMLoginOption;
import com.netease.nimlib.transaction.Transaction;
import com.netease.nimlib.util.CollectionUtil;
import com.netease.nimlib.v2.LoginClientManager;
import com.netease.nimlib.v2.V2LoginStateManager;
import com.netease.nimlib.v2.auth.model.LoginClientImpl;
import com.netease.nimlib.v2.protocol.request.KickOfflineRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录服务接口 远端逻辑
 */
public class LoginServiceRemote extends BaseV2Service implements V2NIMLoginService {
    /**
     * Only account is checked; token may be null or empty and goes into LoginInfo as given, and
     * the login option is passed to BizManager unchanged.
     */
    @Override
    public void login(String account, String token, V2NIMLoginOption detailOption, V2NIMSuccessCallback<Void> successCallback, V2NIMFailureCallback failureCallback) {
        if (TextUtils.isEmpty(account)) {
            NimLog.error("V2NIMLoginServiceRemote", "login failed, account is empty");
            // An empty account is both reported to EventReporter as an API exception and answered
            // with the invalid-parameter code and its standard description.
            EventReporter.report("26-2", V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), ReportResultType.kFailed, ReportErrorType.kApiException, "account is empty");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getDescription());
            return;
        }

        LoginInfo info = new LoginInfo(account, token);
        BizManager.getInstance().login(currentTransaction(), info, detailOption);
    }

    @Override
    public void logout(V2NIMSuccessCallback<Void> successCallback, V2NIMFailureCallback failureCallback) {
        // Logout is refused with the illegal-state code when LoginState holds no login info;
        // otherwise BizManager performs it with the current transaction.
        if (LoginState.getLoginInfo() == null) {
            NimLog.error("V2NIMLoginServiceRemote", "logout failed, not login yet");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE.getCode(), V2NIMErrorCode.V2NIM_ERROR_CODE_ILLEGAL_STATE.getDescription());
            return;
        }

        BizManager.getInstance().logout(currentTransaction());
    }

    @Override
    
    public String getLoginUser() {
        return LoginState.getAccount();
    }

    @Override
    public V2NIMLoginStatus getLoginStatus() {
        V2NIMLoginStatus loginStatus = V2LoginStateManager.getInstance().getLoginStatus();
        NimLog.info("V2NIMLoginServiceRemote", "getLoginStatus:" + loginStatus);
        return loginStatus;
    }

    @Override
    public V2NIMLoginClient getCurrentLoginClient() {
        return LoginClientManager.getInstance().getCurrentLoginClient();
    }

    @Override
    
    public List<V2NIMLoginClient> getLoginClients() {
        // Copies the manager's list into a new ArrayList, so a caller adding or removing entries
        // does not change LoginClientManager's own list; the client objects inside are shared.
        return new ArrayList<>(LoginClientManager.getInstance().getLoginClients());
    }

    @Override
    public void kickOffline(V2NIMLoginClient loginClient, V2NIMSuccessCallback<Void> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        // The instanceof test also rejects null, as well as any V2NIMLoginClient implementation
        // other than LoginClientImpl, which KickOfflineRequest needs as its concrete type.
        if (!(loginClient instanceof LoginClientImpl)) {
            NimLog.error("V2NIMLoginServiceRemote", "kickOffline failed, client is invalid");
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getDescription());
            return;
        }
        KickOfflineRequest request = new KickOfflineRequest((LoginClientImpl) loginClient);
        request.setTransaction(currentTransaction());
        BizManager.getInstance().send(request);
    }

    @Override
    
    public V2NIMKickedOfflineDetail getKickedOfflineDetail() {
        return V2LoginStateManager.getInstance().getKickedOfflineDetail();
    }

    @Override
    public V2NIMConnectStatus getConnectStatus() {
        V2NIMConnectStatus connectStatus = V2LoginStateManager.getInstance().getConnectStatus();
        NimLog.info("V2NIMLoginServiceRemote", "getGetConnectStatus:" + connectStatus);
        return connectStatus;
    }

    @Override
    
    public List<V2NIMDataSyncDetail> getDataSync() {
        // The raw list from V2LoginStateManager is logged and then returned as is, without a copy.
        List dataSyncs = V2LoginStateManager.getInstance().getDataSyncDetails();
        NimLog.info("V2NIMLoginServiceRemote", "getDataSync:" + CollectionUtil.toLogString(dataSyncs));
        return dataSyncs;
    }

    @Override
    public void getChatroomLinkAddress(String chatroomId, V2NIMSuccessCallback<List<String>> v2NIMSuccessCallback, V2NIMFailureCallback v2NIMFailureCallback) {
        // When checkLoggedIn returns false the method returns before chatroomId is checked.
        if (!checkLoggedIn("getChatroomLinkAddress")) {
            return;
        }

        if (TextUtils.isEmpty(chatroomId)) {
            replyError(V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getCode(), V2NIMErrorCode.V2NIM_ERROR_CODE_INVALID_PARAMETER.getDescription());
            return;
        }
        // The transaction is held in a final local because the anonymous RequestTask below replies
        // through it from onResponse.
        final Transaction callbackResponse = currentTransaction();
        ChatroomLinkAddressRequest request = new ChatroomLinkAddressRequest(chatroomId);
        request.setTransaction(callbackResponse);
        request.setV2Api(true);

        RequestTask callback = new RequestTask(request) {
            @Override
            public void onResponse(Response response) {
                // Success needs both the expected response class and a success flag; any other
                // response becomes a failure with its result code and an empty message.
                if (response instanceof ChatroomLinkAddressResponse && response.isSuccess()) {
                    LoginServiceRemote.this.replySuccess(callbackResponse, ((ChatroomLinkAddressResponse) response).getAddresses());
                } else {
                    LoginServiceRemote.this.replyFailure(callbackResponse, response.getResultCode(), "");
                }
            }
        };
        // Passed to execute as a task, rather than sent as a bare request, so that onResponse
        // above receives the response.
        BizManager.getInstance().execute(callback);
    }

    @Override
    public void setReconnectDelayProvider(V2NIMReconnectDelayProvider v2NIMReconnectDelayProvider) {
        // Stored directly on BizManager with no null check, so passing null replaces any provider
        // set before.
        BizManager.getInstance().reconnectDelayProvider = v2NIMReconnectDelayProvider;
    }

    @Override
    public void addLoginListener(V2NIMLoginListener v2NIMLoginListener) {

    }

    @Override
    public void removeLoginListener(V2NIMLoginListener v2NIMLoginListener) {

    }

    @Override
    public void addLoginDetailListener(V2NIMLoginDetailListener v2NIMLoginDetailListener) {

    }

    @Override
    public void removeLoginDetailListener(V2NIMLoginDetailListener v2NIMLoginDetailListener) {

    }
}
