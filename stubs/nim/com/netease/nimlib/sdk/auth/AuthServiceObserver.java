// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;

public class AuthServiceObserver {
    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) { NimServer.observe("onlineStatus", observer, register); }
    public void observeLoginSyncDataStatus(Observer<LoginSyncStatus> observer, boolean register) { NimServer.observe("loginSyncStatus", observer, register); }
}
