// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.v2.auth;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.v2.V2NIMError;
import com.netease.nimlib.sdk.v2.V2NIMFailureCallback;
import com.netease.nimlib.sdk.v2.V2NIMSuccessCallback;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMConnectStatus;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncState;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncType;
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus;
import com.netease.nimlib.sdk.v2.auth.option.V2NIMLoginOption;
import java.util.ArrayList;
import java.util.List;

/** The V2 face of sign-in: the same in-memory login as AuthService, told to V2 listeners. */
public class V2NIMLoginService {
    private final List<V2NIMLoginListener> listeners = new ArrayList<>();
    private final List<V2NIMLoginDetailListener> detailListeners = new ArrayList<>();

    public V2NIMLoginService() {
        NimServer.observe("onlineStatus", (Observer<StatusCode>) s -> {
            V2NIMLoginStatus status = getLoginStatus();
            for (V2NIMLoginListener l : new ArrayList<>(listeners)) l.onLoginStatus(status);
            V2NIMConnectStatus c = s == StatusCode.LOGINED ? V2NIMConnectStatus.V2NIM_CONNECT_STATUS_CONNECTED
                    : s == StatusCode.LOGINING ? V2NIMConnectStatus.V2NIM_CONNECT_STATUS_CONNECTING : V2NIMConnectStatus.V2NIM_CONNECT_STATUS_DISCONNECTED;
            for (V2NIMLoginDetailListener l : new ArrayList<>(detailListeners)) l.onConnectStatus(c);
        }, true);
        NimServer.observe("loginSyncStatus", (Observer<LoginSyncStatus> ) s -> {
            V2NIMDataSyncState state = s == LoginSyncStatus.SYNC_COMPLETED ? V2NIMDataSyncState.V2NIM_DATA_SYNC_STATE_COMPLETED : V2NIMDataSyncState.V2NIM_DATA_SYNC_STATE_SYNCING;
            for (V2NIMLoginDetailListener l : new ArrayList<>(detailListeners)) l.onDataSync(V2NIMDataSyncType.V2NIM_DATA_SYNC_TYPE_MAIN, state, null);
        }, true);
    }

    /**
     * Unlike the real SDK, whose login answers later once the server replies, this stub calls
     * success or failure before it returns.
     */
    public void login(String accountId, String token, V2NIMLoginOption option, V2NIMSuccessCallback<Void> success, V2NIMFailureCallback failure) {
        if (option != null && option.getTokenProvider() != null) token = option.getTokenProvider().getToken(accountId);
        int code = NimServer.login(new LoginInfo(accountId, token));
        if (code == ResponseCode.RES_SUCCESS) {
            if (success != null) success.onSuccess(null);
            return;
        }
        V2NIMError error = new V2NIMError(code, code == ResponseCode.RES_EUIDPASS ? "wrong token" : "unknown account");
        for (V2NIMLoginListener l : new ArrayList<>(listeners)) l.onLoginFailed(error);
        if (failure != null) failure.onFailure(error);
    }

    /**
     * Unlike the real SDK, this stub's logout reports success at once and never calls failure.
     */
    public void logout(V2NIMSuccessCallback<Void> success, V2NIMFailureCallback failure) {
        NimServer.logout();
        if (success != null) success.onSuccess(null);
    }

    public V2NIMLoginStatus getLoginStatus() {
        StatusCode s = com.netease.nimlib.sdk.NIMClient.getStatus();
        return s == StatusCode.LOGINED ? V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINED
                : s == StatusCode.LOGINING ? V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGINING : V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT;
    }

    public String getLoginUser() { return NimServer.account(); }

    public void addLoginListener(V2NIMLoginListener l) { if (!listeners.contains(l)) listeners.add(l); }
    public void removeLoginListener(V2NIMLoginListener l) { listeners.remove(l); }
    public void addLoginDetailListener(V2NIMLoginDetailListener l) { if (!detailListeners.contains(l)) detailListeners.add(l); }
    public void removeLoginDetailListener(V2NIMLoginDetailListener l) { detailListeners.remove(l); }
}
