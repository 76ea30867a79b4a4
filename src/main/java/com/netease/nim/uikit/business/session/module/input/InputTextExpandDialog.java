/*
 * Holds at most one dialog that shows a view supplied by the caller in the input dialog style.
 * showDialog creates and shows it, and dismissDialog closes it and clears the reference so a later
 * showDialog can build a new one.
 */
package com.netease.nim.uikit.business.session.module.input;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.ixtavan.tata.message.R;

public class InputTextExpandDialog {
    private Context context;
    private Dialog dialog;

    public InputTextExpandDialog(Context context) {
        this.context = context;
    }

    public void showDialog(View view, DialogInterface.OnCancelListener listener) {
        // While a dialog is held, this call does nothing, and only dismissDialog clears the field.
        if (dialog != null) {
            return;
        }

        dialog = new Dialog(context, R.style.message_input_dialog_style);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
        dialog.setOnCancelListener(listener);
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
