/*
 * Shows a bottom menu with one entry that forwards one message through ForwardMessageUtil, using
 * the caller's type value, or -1 when the two-argument overload is used.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.Activity;
import android.view.View;

import com.ixtavan.tata.common.utils.DialogUtils;
import com.ixtavan.tata.common.utils.ForwardMessageUtil;
import com.bytedance.applog.tracker.Tracker;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.LinkedHashMap;

public class ForwardBottomDialog {
    public static void showDialog(Activity activity, IMMessage message) {
        showDialog(activity, message, -1);
    }

    public static void showDialog(Activity activity, IMMessage message, int type) {
        // A LinkedHashMap keeps insertion order, so entries appear in the bottom dialog in the
        // order they are put.
        LinkedHashMap<String, View.OnClickListener> map = new LinkedHashMap<>();
        map.put("转发", view -> {
            Tracker.onClick(view);
            ForwardMessageUtil.forwardMsg(activity, message, type);
        });

        DialogUtils.INSTANCE.showCommonBottomDialog(activity, map);

    }
}
