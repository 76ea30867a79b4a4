// Stand-in for HMS base ActivityMgr: remembers the Application it is given.
package com.huawei.hms.support.common;

import android.app.Application;

public final class ActivityMgr {
    public static final ActivityMgr INST = new ActivityMgr();
    private Application application;

    private ActivityMgr() {}

    public void init(Application app) {
        application = app;
    }
}
