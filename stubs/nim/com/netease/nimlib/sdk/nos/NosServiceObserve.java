// Stand-in for the NetEase IM SDK (in-memory, on this machine).
package com.netease.nimlib.sdk.nos;

import com.netease.nimlib.sdk.NimServer;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.nos.model.NosTransferProgress;

public class NosServiceObserve {
    public void observeNosTransferProgress(Observer<NosTransferProgress> observer, boolean register) { NimServer.observe("nosProgress", observer, register); }
}
