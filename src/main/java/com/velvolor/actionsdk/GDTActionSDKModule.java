/*
 * Exposes the GDTAction behaviour-tracking library to React Native JavaScript as the module
 * GDTActionSDK. init and start forward straight to GDTAction. No call order is checked here, and
 * the module keeps no state of its own. Each report method fills a JSONObject with fixed keys and
 * passes it, under a fixed action name, to GDTAction.logAction, while logAction converts an
 * arbitrary JS map instead. Every method catches any Exception and only logs it, so JavaScript
 * never receives a result or an error.
 */
package com.velvolor.actionsdk;

import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.qq.gdt.action.GDTAction;

import org.json.JSONObject;

/**
 * 广点通行为分析SDK - React Native Bridge
 * 提供广点通行为追踪的JavaScript接口
 */
public class GDTActionSDKModule extends ReactContextBaseJavaModule {

    private static final String TAG = "GDTActionSDK";
    /**
     * React Native returns this name from getName, and JavaScript looks the module up under it, so
     * renaming it breaks every JS caller.
     */
    private static final String MODULE_NAME = "GDTActionSDK";

    public GDTActionSDKModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * 初始化SDK
     * @param appId 广点通应用ID
     * @param secretKey 广点通密钥
     */
    @ReactMethod
    public void init(String appId, String secretKey) {
        try {
            // Runs before init so that the switch is already set when the library is initialised.
            GDTAction.setAnidEnable(false);//关闭Android ID, Google Play Id, IMEI 采集
            GDTAction.init(getReactApplicationContext(), appId, secretKey);
            Log.d(TAG, "GDTActionSDK initialized successfully");
        } catch (Exception e) {
            // The method returns void and takes no Promise, so a failed init is only written to
            // the log and the JS side cannot detect it.
            Log.e(TAG, "Failed to initialize GDTActionSDK", e);
        }
    }

    /**
     * 启动SDK
     */
    @ReactMethod
    public void start() {
        try {
            GDTAction.start();
            Log.d(TAG, "GDTActionSDK started successfully");
        } catch (Exception e) {
            Log.e(TAG, "Failed to start GDTActionSDK", e);
        }
    }

    /**
     * 记录自定义行为
     * @param actionName 行为名称
     * @param params 行为参数（可选）
     */
    @ReactMethod
    public void logAction(String actionName, ReadableMap params) {
        try {
            JSONObject jsonParams = null;
            // A null map from JS leaves jsonParams null, so GDTAction.logAction gets null rather
            // than an empty object.
            if (params != null) {
                jsonParams = new JSONObject();
                for (ReadableMapKeySetIterator iterator = params.keySetIterator();
                     iterator.hasNextKey();) {
                    String key = iterator.nextKey();
                    // Only String, Number and Boolean values are copied; keys holding Null, Map or
                    // Array values match no case and are silently left out of the JSON.
                    switch (params.getType(key)) {
                        case String:
                            jsonParams.put(key, params.getString(key));
                            break;
                        case Number:
                            // Every JS number is read as a double, so a value of 3 is stored as
                            // 3.0 and large integers may lose precision.
                            jsonParams.put(key, params.getDouble(key));
                            break;
                        case Boolean:
                            jsonParams.put(key, params.getBoolean(key));
                            break;
                    }
                }
            }

            GDTAction.logAction(actionName, jsonParams);
            Log.d(TAG, "Logged action: " + actionName);
        } catch (Exception e) {
            Log.e(TAG, "Failed to log action: " + actionName, e);
        }
    }

    /**
     * 记录注册行为
     * @param registrationMethod 注册方式（如：phone, email, wechat等）
     * @param isSuccess 是否注册成功
     */
    @ReactMethod
    public void reportRegisterAction(String registrationMethod, boolean isSuccess) {
        try {
            JSONObject params = new JSONObject();
            params.put("method", registrationMethod);
            // Stored as a JSON boolean, not as a string, unlike the "true"/"false" text some other
            // callers use.
            params.put("isSuccess", isSuccess);

            GDTAction.logAction("register", params);
            Log.d(TAG, "Reported register action: " + registrationMethod + ", success: " + isSuccess);
        } catch (Exception e) {
            Log.e(TAG, "Failed to report register action", e);
        }
    }

    /**
     * 记录登录行为
     * @param loginMethod 登录方式（如：phone, email, wechat等）
     * @param isSuccess 是否登录成功
     */
    @ReactMethod
    public void reportLoginAction(String loginMethod, boolean isSuccess) {
        try {
            JSONObject params = new JSONObject();
            params.put("method", loginMethod);
            params.put("isSuccess", isSuccess);

            GDTAction.logAction("login", params);
            Log.d(TAG, "Reported login action: " + loginMethod + ", success: " + isSuccess);
        } catch (Exception e) {
            Log.e(TAG, "Failed to report login action", e);
        }
    }

    /**
     * 记录查看内容行为
     * @param contentType 内容类型（如：product, article, course等）
     * @param contentName 内容名称
     * @param contentId 内容ID
     */
    @ReactMethod
    public void reportViewContentAction(String contentType, String contentName, String contentId) {
        try {
            JSONObject params = new JSONObject();
            params.put("contentType", contentType);
            params.put("contentName", contentName);
            // The key is spelled contentID with a capital ID, the same spelling
            // reportPurchaseAction uses, while the parameter is contentId.
            params.put("contentID", contentId);

            GDTAction.logAction("viewContent", params);
            Log.d(TAG, "Reported view content: " + contentName);
        } catch (Exception e) {
            Log.e(TAG, "Failed to report view content", e);
        }
    }

    /**
     * 记录购买行为
     * @param contentType 商品类型
     * @param contentName 商品名称
     * @param contentId 商品ID
     * @param contentNumber 商品数量
     * @param paymentChannel 支付渠道
     * @param realCurrency 货币类型
     * @param currencyAmount 支付金额
     * @param isSuccess 是否支付成功
     */
    @ReactMethod
    public void reportPurchaseAction(String contentType, String contentName, String contentId,
                                   int contentNumber, String paymentChannel, String realCurrency,
                                   long currencyAmount, boolean isSuccess) {
        try {
            JSONObject params = new JSONObject();
            params.put("contentType", contentType);
            params.put("contentName", contentName);
            params.put("contentID", contentId);
            // contentNumber is an int and currencyAmount a long, so fractional JS numbers are
            // truncated before they reach this point. The amount is sent exactly as given, with no
            // unit or currency conversion here.
            params.put("contentNumber", contentNumber);
            params.put("paymentChannel", paymentChannel);
            params.put("realCurrency", realCurrency);
            params.put("currencyAmount", currencyAmount);
            params.put("isSuccess", isSuccess);

            GDTAction.logAction("purchase", params);
            Log.d(TAG, "Reported purchase action: " + contentName);
        } catch (Exception e) {
            Log.e(TAG, "Failed to report purchase action", e);
        }
    }

    /**
     * 记录分享行为
     * @param sharePlatform 分享平台
     * @param isSuccess 是否分享成功
     */
    @ReactMethod
    public void reportShareAction(String sharePlatform, boolean isSuccess) {
        try {
            JSONObject params = new JSONObject();
            // The share platform is stored under the key channel, not sharePlatform.
            params.put("channel", sharePlatform);
            params.put("isSuccess", isSuccess);

            GDTAction.logAction("share", params);
            Log.d(TAG, "Reported share action: " + sharePlatform);
        } catch (Exception e) {
            Log.e(TAG, "Failed to report share action", e);
        }
    }

    /**
     * 记录APP激活/启动
     */
    @ReactMethod
    public void reportAppLaunchAction() {
        try {
            // Uses the one-argument logAction, so this action carries no parameter object at all.
            GDTAction.logAction("START_APP");
            Log.d(TAG, "Reported app launch action");
        } catch (Exception e) {
            Log.e(TAG, "Failed to report app launch action", e);
        }
    }
}
