/*
 * Shows image toasts through CommonUtilKt.showImageToast: the showToast, showToastLong and
 * showParamsErrorToast calls use the exclamation-mark icon with a length argument of 1, success
 * calls use the submit-success icon, and fail calls use the exclamation-mark icon. Resource-id
 * overloads resolve their text with getString, on either the given Context or the application held
 * by AppConfig.INSTANCE, then delegate to the matching String overload.
 */
package com.ixtavan.tata.library.utils;

import android.content.Context;

import com.ixtavan.tata.library.R;
import com.ixtavan.tata.library.config.AppConfig;

public class ToastUtils {

    private ToastUtils() {
    }

    /**
     * Shows a fixed message through showToast(String), so it gets the same icon and length as
     * every other plain toast.
     */
    public static void showParamsErrorToast() {
        showToast("参数错误");
    }

    public static void showToast(String msg) {
        showToastInner(AppConfig.INSTANCE.getApplication(), msg);
    }

    public static void showToast(int resId) {
        // The text is resolved against the application, so resId must exist in the app's
        // resources; an unknown id makes getString throw Resources.NotFoundException.
        showToastInner(AppConfig.INSTANCE.getApplication(), AppConfig.INSTANCE.getApplication().getString(resId));
    }

    public static void showToast(Context context, String msg) {
        showToastInner(context, msg);
    }

    public static void showToast(Context context, int resId) {
        showToastInner(context, context.getString(resId));
    }

    public static void showToastLong(Context context, String msg) {
        showToastInner(context, msg);
    }

    public static void showToastLong(Context context, int resId) {
        showToastInner(context, context.getString(resId));
    }

    /**
     * Every showToast, showToastLong and showParamsErrorToast call ends here, so changing this
     * icon or length value changes all of them at once.
     */
    private static void showToastInner(Context context, String msg) {
        CommonUtilKt.showImageToast(msg, R.drawable.library_icon_exclamatory_mark, 1);
    }

    public static void showSuccessImageToast(Context context, String msg) {
        CommonUtilKt.showImageToast(msg, R.drawable.library_icon_submit_success);
    }

    /**
     * This is the only success overload that passes a caller-chosen length; the others call
     * showImageToast without a length argument.
     */
    public static void showSuccessImageToast(String msg, int length) {
        CommonUtilKt.showImageToast(msg, R.drawable.library_icon_submit_success, length);
    }

    public static void showSuccessImageToast(Context context, int resId) {
        showSuccessImageToast(context, context.getString(resId));
    }

    public static void showSuccessImageToast(int resId) {
        showSuccessImageToast(AppConfig.INSTANCE.getApplication(), AppConfig.INSTANCE.getApplication().getString(resId));
    }

    public static void showSuccessImageToast(String text) {
        showSuccessImageToast(AppConfig.INSTANCE.getApplication(), text);
    }

    public static void showFailImageToast(Context context, String msg) {
        CommonUtilKt.showImageToast(msg, R.drawable.library_icon_exclamatory_mark);
    }

    public static void showFailImageToast(Context context, int resId) {
        showFailImageToast(context, context.getString(resId));
    }

    public static void showFailImageToast(String msg) {
        showFailImageToast(AppConfig.INSTANCE.getApplication(), msg);
    }

    public static void showFailImageToast(int resId) {
        showFailImageToast(AppConfig.INSTANCE.getApplication(), AppConfig.INSTANCE.getApplication().getString(resId));
    }
}
