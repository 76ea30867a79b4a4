// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NimFuture;
import java.util.HashSet;
import java.util.Set;

public class FriendService {
    private final Set<String> muted = new HashSet<>();

    public InvocationFuture<Void> setMessageNotify(String account, boolean notice) {
        if (notice) muted.remove(account); else muted.add(account);
        return NimFuture.ok(null);
    }

}
