/*
 * Keeps at most one progress dialog in a static field. Showing a new dialog first dismisses the
 * previous one, and dismissProgressDialog clears the field.
 */
package com.netease.nim.uikit.common.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * 全局唯一的进度对话框
 */
public class DialogMaker {

    /**
     * Static, so it keeps a reference to the context that showed it until it is dismissed.
     */
    private static ProgressDialog progressDialog;

    public static ProgressDialog showProgressDialog(Context context, String title, String message, boolean canCancelable,
                                                    DialogInterface.OnCancelListener listener) {
        // Any earlier dialog is dismissed first, so only one is ever tracked.
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        if (!TextUtils.isEmpty(title)) {
            progressDialog.setTitle(title);
        }
        // A null or empty message falls back to the default waiting text.
        progressDialog.setMessage(TextUtils.isEmpty(message) ? "请稍候…" : message);
        progressDialog.setCancelable(canCancelable);
        progressDialog.setOnCancelListener(listener);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception ignored) {
                    // 所属界面已销毁
                }
            }
            // Cleared even when dismiss threw or the dialog was already hidden, so the next call
            // starts fresh.
            progressDialog = null;
        }
    }
}
