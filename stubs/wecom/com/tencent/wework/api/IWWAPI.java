// Stand-in for WeCom share API IWWAPI.
package com.tencent.wework.api;

import com.tencent.wework.api.model.WWBaseMessage;

public interface IWWAPI {
    boolean registerApp(String schema);
    boolean isWWAppInstalled();
    boolean sendMessage(WWBaseMessage message);
}
