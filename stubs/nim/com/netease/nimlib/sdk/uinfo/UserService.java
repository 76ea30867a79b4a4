// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.uinfo;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

/** User profiles the in-memory server holds (NimServer.putUser). */
public class UserService {
    public NimUserInfo getUserInfo(String account) { return NimServer.user(account); }
}
