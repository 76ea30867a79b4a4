/*
 * Provides one eagerly created manager whose object comes from HighAvailableObjectNext's factory;
 * initialization, locking and rollback are inherited, and this class supplies only the creation
 * hook.
 */
package com.netease.nimlib.highavailable;

import com.netease.nim.highavailable.HighAvailableObject;
import com.netease.nim.highavailable.HighAvailableObjectNext;
import com.netease.nimlib.log.NimLog;

public class NextHighAvailableObjectManager extends HighAvailableObjectManager {
    private static final NextHighAvailableObjectManager instance = new NextHighAvailableObjectManager();

    public static NextHighAvailableObjectManager getInstance() {
        return instance;
    }

    @Override
    protected HighAvailableObject createHighAvailableObject() {
        NimLog.debug("HighAvailableObjectManager", "createHAvailableObject");
        return HighAvailableObjectNext.createHAvailableObject();
    }
}
