/*
 * Sends the unread count to the home-screen launcher in two ways: a broadcast carrying the count
 * with the launch activity's package and class names, and a content-provider call carrying the
 * same values. The launch component decides which icon gets the badge. Nothing is sent when the
 * UIKit context or that component is missing.
 */
package com.netease.nim.uikit.common.badger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.nim.uikit.api.NimUIKit;

/**
 * 桌面图标角标：按桌面支持的方式设置未读数（0 为清除）。
 */
public class Badger {

    public static void updateBadgerCount(int count) {
        Context context = NimUIKit.getContext();
        if (context == null) {
            return;
        }
        // The launch intent's component names the icon to badge; without a launch intent or a
        // component the method returns without sending anything.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ComponentName component = launch != null ? launch.getComponent() : null;
        if (component == null) {
            return;
        }
        // Negative counts are clamped, e.g. -3 is sent as 0.
        int badge = Math.max(0, count);
        // 通用广播（三星、LG、索尼等桌面）
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", badge);
        intent.putExtra("badge_count_package_name", component.getPackageName());
        intent.putExtra("badge_count_class_name", component.getClassName());
        context.sendBroadcast(intent);
        // 华为/荣耀桌面
        try {
            // This provider call throws on launchers that have no such provider; the exception is
            // swallowed so the broadcast above stays the only update sent.
            Bundle extra = new Bundle();
            extra.putString("package", component.getPackageName());
            extra.putString("class", component.getClassName());
            extra.putInt("badgenumber", badge);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"),
                    "change_badge", null, extra);
        } catch (Exception ignored) {
            // 不是华为桌面
        }
    }
}
