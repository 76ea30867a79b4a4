/*
 * Runs a WeChat payment for one purchase. onCreate checks that WeChat is installed, registers a
 * local receiver, asks the server for signed payment parameters and passes them to the WeChat SDK.
 * The outcome comes back either as a local broadcast carrying the SDK error code, or from a server
 * query of the order status on the second and later onResume calls. Either path ends the activity
 * through the inherited result methods.
 */
package com.baijiahulian.pay.sdk.third.wx;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baijiahulian.pay.sdk.R;
import com.baijiahulian.pay.sdk.api.PayApi;
import com.baijiahulian.pay.sdk.api.model.PayOrderStatusModel;
import com.baijiahulian.pay.sdk.api.model.ThirdPayModel;
import com.baijiahulian.pay.sdk.api.utils.AbsHttpResponse;
import com.baijiahulian.pay.sdk.api.utils.HttpResponseError;
import com.baijiahulian.pay.sdk.third.GetPayInfoListener;
import com.baijiahulian.pay.sdk.third.ThirdPayActivity;
import com.baijiahulian.pay.sdk.utils.Logger;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.ixtavan.tata.wxapi.WXConstants;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinPayActivity extends ThirdPayActivity {
	private static final String TAG = WeixinPayActivity.class.getSimpleName();

	private IWXAPI msgApi = null;

	private long mPurchaseId; //支付id
	private LocalBroadcastManager mLocalBroadcastManager;
	private MyBroadcastReceiver mResultBroadcastReceiver;
	/**
	 * Starts at 1: the first onResume, right after onCreate, goes 1 → 0 and returns; later resumes
	 * see 0 and query the order status.
	 */
	private int onResumeLoadMaxCount = 1;
	/**
	 * True only while the receiver is registered, so the receiver and onDestroy can both
	 * unregister without a second call to the manager.
	 */
	private boolean receiverTag;

	/**
	 * Stores the listener in the shared static field before starting, so the new activity's
	 * getTheme and onCreate see it; the result returns to the caller's onActivityResult with
	 * requestCode.
	 */
	public static void launch(final Activity activity, final long purchaseId, final float price,
							  final int requestCode, final GetPayInfoListener listener) {
		final Intent intent = new Intent(activity, WeixinPayActivity.class);
		intent.putExtra("purchase_id", purchaseId);
		intent.putExtra("price", price);
		mGetPayInfoListener = listener;
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public String getTAG() {
		return TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		mPurchaseId = getIntent().getLongExtra("purchase_id", 0);
		float price = getIntent().getFloatExtra("price", 0);

		// An SDK instance without an app id is enough to check installation; on failure it returns
		// before registering, so the unregister in onDestroy does nothing.
		if ( !WXAPIFactory.createWXAPI(this, null).isWXAppInstalled() ) {
			Logger.e(TAG, "未安装微信");
			setErrorResult(1003023015, getString(R.string.pay_sdk_pay_wx_not_installed));
			return;
		}
		registerReceiver(); //注册返回回调到本app
		if ( !TextUtils.isEmpty(WXConstants.APP_ID) ) {
			msgApi = WXAPIFactory.createWXAPI(this, WXConstants.APP_ID);
			msgApi.registerApp(WXConstants.APP_ID);
		}
        PayApi.payForThird(this, mPurchaseId, price, "weixinpay", null, -1,
				new AbsHttpResponse<ThirdPayModel>() {
					@Override
					public void onSuccess(ThirdPayModel result, int code) {
						Logger.d(TAG, "payForThird success");
						if(hasDestroyed()) {
							Logger.d(TAG, "payForThird success but activity is Destroyed!");
							return;
						}
						if(mGetPayInfoListener != null) {
							mGetPayInfoListener.hideLoading();
						}
						final ThirdPayModel.WeixinResult weixinResult = result.data.query_weixin;
						if ( weixinResult == null ) {
							Logger.e(TAG, "payForThird result == null");
							setErrorResult(1003023008, getString(R.string.pay_sdk_server_api_error));
							return;
						}

						// Re-creates the API when there is none or the server returns a different
						// app id, and writes that id into the shared static constant that
						// AppRegister also reads.
						if (msgApi == null || !TextUtils.equals(weixinResult.appid, WXConstants.APP_ID)) { // 第一次启动或appid有变化
							WXConstants.APP_ID = weixinResult.appid;

							msgApi = WXAPIFactory.createWXAPI(WeixinPayActivity.this, weixinResult.appid);
							msgApi.registerApp(weixinResult.appid);
						}

						final PayReq request = new PayReq();
						request.appId = weixinResult.appid;
						request.partnerId = weixinResult.partnerid;
						request.prepayId = weixinResult.prepayid;
						request.packageValue = weixinResult.packageValue;
						request.nonceStr = weixinResult.noncestr;
						request.timeStamp = weixinResult.timestamp;
						request.sign = weixinResult.sign;
						// Payment continues in the WeChat app; the answer arrives through
						// MyBroadcastReceiver or the status query on the next onResume.
						msgApi.sendReq(request);
					}

					@Override
					public void onFailed(HttpResponseError error, int code) {
						Logger.e(TAG, "payForThird onFailed");
						if(mGetPayInfoListener != null) {
							mGetPayInfoListener.hideLoading();
						}
						setErrorResult(error.getCode(), error.getReason());
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 首次进入页面时不查询订单状态
		if (onResumeLoadMaxCount == 1) {
			onResumeLoadMaxCount--;
			return;
		}
		if(mGetPayInfoListener != null) {
			mGetPayInfoListener.showLoading();
		}
		PayApi.getPayOrderStatus(this,String.valueOf(mPurchaseId) , new AbsHttpResponse<PayOrderStatusModel>() {
			@Override
			public void onSuccess(PayOrderStatusModel result, int code) {
				Logger.d(TAG, "getPayOrderStatus success");
				if(hasDestroyed()) {
					Logger.d(TAG, "getPayOrderStatus success but activity is Destroyed!");
					return;
				}
				if(mGetPayInfoListener != null) {
					mGetPayInfoListener.hideLoading();
				}
				if(result != null && result.data != null) {
					Logger.d(TAG, "getPayOrderStatus success payOrderStatusModel != null");
					// Status 0 means cancel, 1 means success; any other value gives code -1, and
					// its empty message becomes the default failure text.
					int status = result.data.status;
					if (status == 0) {
						setCancelResult();
					} else if (status == 1) {
						setSuccessResult();
					} else {
						setErrorResult(-1, "");
					}
				}else {
					Logger.d(TAG, "getPayOrderStatus success payOrderStatusModel = null");
					setErrorResult(-1, "");
				}
			}

			@Override
			public void onFailed(HttpResponseError error, int code) {
				Logger.e(TAG, "getPayOrderStatus onFailed");
				if(mGetPayInfoListener != null) {
					mGetPayInfoListener.hideLoading();
				}
				setErrorResult(-1, error!=null ? error.getReason() : "");
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		unRegisterReceiver();
		super.onDestroy();
	}


	/**
	 * Covers finishing as well as destroyed, because a late server callback must not set a second
	 * result.
	 */
	private boolean hasDestroyed() {
		boolean has = isFinishing() || isDestroyed();
		if(has) {
			Logger.d(TAG, "getPayOrderStatus success but activity is Destroyed!");
		}
		return has;
	}

	private void registerReceiver() {
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		mResultBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.baijiahulian.pay.wxpay");

		mLocalBroadcastManager.registerReceiver(mResultBroadcastReceiver, filter);
		receiverTag = true;
	}

	private void unRegisterReceiver() {
		if(mLocalBroadcastManager != null && receiverTag) {
			mLocalBroadcastManager.unregisterReceiver(mResultBroadcastReceiver);
			receiverTag = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final int code = intent.getIntExtra("code", -1);
			final String resultString = intent.getStringExtra("msg");
			// Unregisters before handling, so a repeated broadcast cannot deliver a second result.
			unRegisterReceiver();
			Logger.d(TAG, "onReceive: code="+code+", str="+resultString);
			// A missing code extra reads as -1 and takes the default branch, which passes the sent
			// message through; an empty message falls back to the default failure text.
			switch (code) {
				case BaseResp.ErrCode.ERR_OK:
					setSuccessResult();
					break;
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					setCancelResult();
					break;
				case BaseResp.ErrCode.ERR_UNSUPPORT:
					setErrorResult(1003023016, getString(R.string.pay_sdk_pay_wx_api_not_support));
					break;
				default:
					setErrorResult(-1, resultString);
					break;
			}
		}
	}

}
