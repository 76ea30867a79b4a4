/*
 * Base activity for a third-party payment screen that ends with a result for its caller. When the
 * static listener is set, the caller shows its own loading, so the dialog style and the built-in
 * progress bar are skipped. Subclasses end through one of three result methods, each of which
 * clears the listener, sets the result and finishes.
 */
package com.baijiahulian.pay.sdk.third;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.activity.BaseActivity;
import com.baijiahulian.pay.sdk.utils.Logger;

public class ThirdPayActivity extends BaseActivity {
	private static final String TAG = ThirdPayActivity.class.getSimpleName();
	//业务自己处理loading展示时设置
	public static GetPayInfoListener mGetPayInfoListener;

	/**
	 * 业务设置了 GetPayInfoListener 时，不应用对话框主题，也不显示页面自带的进度条。
	 */

	//主题
	@Override
	public Resources.Theme getTheme() {
		final Resources.Theme theme = super.getTheme();
		if(mGetPayInfoListener == null) {
			theme.applyStyle(R.style.PaySdkAppDialog, true);
		}
		return theme;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.activity_pay_sdk_third_pay;
	}

	@Override
	public String getTAG() {
		return TAG;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(mGetPayInfoListener == null) {
			findViewById(R.id.activity_pay_sdk_third_pay_progress_bar).setVisibility(View.VISIBLE);
		}else {
			findViewById(R.id.activity_pay_sdk_third_pay_progress_bar).setVisibility(View.GONE);
		}
	}

	protected void setSuccessResult() {
		Logger.d(TAG, "setSuccessResult");
		mGetPayInfoListener = null;
		setResult(Activity.RESULT_OK);
		finish();
	}

	protected void setCancelResult() {
		Logger.d(TAG, "setCancelResult");
		mGetPayInfoListener = null;
		setResult(Activity.RESULT_CANCELED);
		finish();
	}

	protected void setErrorResult(int code, String errorMsg) {
		Logger.d(TAG, "setErrorResult: code="+code+", msg="+errorMsg);
		mGetPayInfoListener = null;
		Intent intent = new Intent();
		intent.putExtra("code", code);
		intent.putExtra("msg", TextUtils.isEmpty(errorMsg) ? getString(R.string.pay_sdk_pay_result_fail) : errorMsg);
		// RESULT_FIRST_USER marks an error; the caller reads "code" and "msg" from the data, and
		// an empty or null message is replaced by the default failure text.
		setResult(Activity.RESULT_FIRST_USER, intent);
		finish();
	}
}
