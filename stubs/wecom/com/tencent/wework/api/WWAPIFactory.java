// Stand-in for WeCom share API factory: reports whether the WeCom app is installed (package manager) and hands a
// share to it by an intent; the WeCom app-side protocol is not here, so a share is not sent when it can't start it.
package com.tencent.wework.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.wework.api.model.WWBaseMessage;

public final class WWAPIFactory {
    static final String WECOM_PACKAGE = "com.tencent.wework";

    private WWAPIFactory() {}

    public static IWWAPI createWWAPI(final Context context) {
        return new IWWAPI() {
            private String schema;

            @Override
            public boolean registerApp(String s) {
                schema = s;
                return true;
            }

            @Override
            public boolean isWWAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECOM_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendMessage(WWBaseMessage message) {
                Intent i = context.getPackageManager().getLaunchIntentForPackage(WECOM_PACKAGE);
                if (schema == null || i == null) return false;
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                return true;
            }
        };
    }
}
