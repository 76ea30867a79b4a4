// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.lifecycle;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;

public class SdkLifecycleObserver {
    /** The in-memory SDK is ready once NIMClient.init has run, so a new observer hears true at once. */
    public void observeMainProcessInitCompleteResult(Observer<Boolean> observer, boolean register) {
        NimServer.observe("initComplete", observer, register);
        if (register) observer.onEvent(Boolean.TRUE);
    }
}
