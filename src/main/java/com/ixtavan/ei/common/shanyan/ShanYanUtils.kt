/*
 * Wraps the one-key login SDK's singleton manager. init turns off debug output, then initializes
 * the SDK with the application context. When the init callback fires, it logs the returned code
 * and result and pre-fetches phone info. loginAuth and getPhoneInfo pass their listeners straight
 * to the same singleton that init configures.
 */
package com.ixtavan.ei.common.shanyan

import android.app.Application
import android.util.Log
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener
import com.chuanglan.shanyan_sdk.listener.LoginAuthListener

/**
 * 闪验工具类
 * <p>
 * 闪验一键登录/免密登录SDK能够帮助App构建一键登录/免密登录功能，支持三大运营商(移动、联通、电信)
 */
object ShanYanUtils {
    fun init(application: Application) {
        OneKeyLoginManager.getInstance().setDebug(false)
        initShanYanSDK(application)
    }

    private fun initShanYanSDK(application: Application) {
        // The pre-fetch is issued inside the callback so it starts only after init has reported
        // back; its result is not used here.
        OneKeyLoginManager.getInstance().init(application.applicationContext, "YOUR_SHANYAN_APP_ID") { i, s ->
            Log.e("shanyan", "初始化code=" + i + "result==" + s)
            // 初始化完成后预取号
            getPhoneInfo { code, result -> }
        }
    }

    /**
     * 获取授权页调用接口
     * @param loginAuthListener 登录授权监听
     */
    fun loginAuth(loginAuthListener: LoginAuthListener) {
        OneKeyLoginManager.getInstance().loginAuth(loginAuthListener)
    }

    /**
     * 获取运营商信息接口
     * @param getPhoneInfoListener  预登录监听
     */
    fun getPhoneInfo(getPhoneInfoListener: GetPhoneInfoListener) {
        OneKeyLoginManager.getInstance().getPhoneInfo(getPhoneInfoListener)
    }

}
