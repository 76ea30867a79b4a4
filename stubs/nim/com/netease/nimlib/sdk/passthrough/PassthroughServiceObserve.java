// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.passthrough;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.passthrough.model.PassthroughNotifyData;

/** Pass-through data the app's own server pushes; a test may emit "passthrough" on NimServer. */
public class PassthroughServiceObserve {
    public void observePassthroughNotify(Observer<PassthroughNotifyData> observer, boolean register) { NimServer.observe("passthrough", observer, register); }
}
