/*
 * Shows at most one tracked, non-cancelable info dialog, with an optional progress bar, on the
 * most recently supplied context. getInstance creates a shared instance on the first call and
 * replaces its weak context reference on every call, so the dialog opens on whichever context
 * asked last. showDialog dismisses a tracked dialog that is showing and checks that the context is
 * alive and not a finishing Activity. It then builds an InfoDialog and tracks it weakly;
 * updateDialog and dismissDialog act on that tracked dialog. Every method swallows exceptions, and
 * showDialog returns null on failure.
 */
package com.ixtavan.tata.common.webbrowser.hybrid;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixtavan.tata.common.R;

import java.lang.ref.WeakReference;

/**
 * 展示dialog类
 */
public class DialogManager {
    private static DialogManager instance;

    /**
     * Weak so that a dialog whose window is gone can be collected; get() returning null means
     * nothing is tracked.
     */
    private WeakReference<InfoDialog> dialogWeakReference = new WeakReference<InfoDialog>(null);
    private WeakReference<Context> contextWeakReference = new WeakReference<Context>(null);

    private DialogManager(Context context) {
        updateContextReference(context);
    }

    private void updateContextReference(Context context) {
        this.contextWeakReference = new WeakReference<Context>(context);
    }

    public static DialogManager getInstance(Context context) {
        if (instance == null) {
            instance = new DialogManager(context);
        }

        // Refreshed on every call, including the first, so the latest caller's context wins.
        instance.updateContextReference(context);

        return instance;
    }

    public Dialog showDialog(boolean showProgressBar, String tips) {
        return showDialog(showProgressBar, tips, false);
    }

    public Dialog showDialog(boolean showProgressBar, String tips, boolean removeStatusBar) {
        try {
            InfoDialog dialog = dialogWeakReference.get();
            if (dialog != null) {
                try {
                    // A tracked dialog that is no longer showing is not dismissed; its reference
                    // is simply replaced further down.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                        dialogWeakReference.clear();
                    }
                } catch (Exception e) {
                }
            }

            Context context = contextWeakReference.get();
            if (context == null) {
                return null;
            }
            if (context instanceof Activity) {
                Activity activity = (Activity)context;
                // Showing a dialog on an Activity that is finishing or destroyed fails, so null is
                // returned instead.
                if (activity.isFinishing() || activity.isDestroyed()) {
                    return null;
                }
            }

            dialog = new InfoDialog(context, R.style.CommonProcessDialog);
            dialogWeakReference = new WeakReference<InfoDialog>(dialog);
            dialog.updateInfo(showProgressBar, tips);

            // Neither the back key nor an outside touch closes it; only dismissDialog or another
            // showDialog does.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            if (removeStatusBar) {
                // The decor view flags hide the status and navigation bars and lay the content out
                // behind them.
                adjustSystemUiVisibility(dialog.getWindow());
            }

            dialog.show();
            return dialog;
        } catch (Throwable e) {
        }

        return null;
    }

    private void adjustSystemUiVisibility(Window window) {
        int uiFlag = window.getDecorView().getSystemUiVisibility();
        uiFlag |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiFlag |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        uiFlag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        uiFlag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiFlag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(uiFlag);
    }

    /**
     * Changes only the text, and does nothing when no tracked dialog is showing.
     */
    public void updateDialog(String msg) {
        try {
            InfoDialog dialog = dialogWeakReference.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.updateInfo(msg);
            }
        } catch (Exception e){
        }
    }

    public void dismissDialog() {
        try {
            InfoDialog dialog = dialogWeakReference.get();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            // Cleared even when nothing was showing, so later updateDialog calls do nothing.
            dialogWeakReference.clear();
        } catch (Exception e){
        }
    }

    /**
     * Inner, non-static class, so every InfoDialog holds a reference to its DialogManager.
     */
    public class InfoDialog extends Dialog {
        private View progressBar;
        private TextView infoTextView;

        public InfoDialog(Context context) {
            super(context);

            init(context);
        }

        public InfoDialog(Context context, int resId) {
            super(context, resId);

            init(context);
        }

        /**
         * The layout must contain both ids, because updateInfo dereferences the views found here.
         */
        private void init(Context context) {
            setContentView(R.layout.common_progress_dialog_layout);

            progressBar = findViewById(R.id.loading_progressbar);
            infoTextView = (TextView)findViewById(R.id.loaded_message_textview);
        }

        public void updateInfo(boolean showProgressBar, String tips) {
            progressBar.setVisibility(showProgressBar ? View.VISIBLE : View.GONE);
            infoTextView.setText(tips);
        }

        public void updateInfo(String msg) {
            infoTextView.setText(msg);
        }
    }
}
