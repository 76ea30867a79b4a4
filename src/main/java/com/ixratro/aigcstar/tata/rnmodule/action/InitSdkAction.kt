package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.ei.common.shanyan.ShanYanUtils
import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.user.AuthManager
import com.ixtavan.tata.common.event.InitSdkEvent
import com.ixtavan.tata.message.utils.rn.NimInIt
import com.bytedance.ads.convert.BDConvert
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.MainActivity
import com.ixratro.aigcstar.tata.utils.BuglyUtils
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.ixratro.aigcstar.tata.utils.MethodUtils
import com.ixratro.aigcstar.tata.utils.RangersAppLogUtils
import com.ixratro.aigcstar.tata.utils.SPUtils
import com.ixratro.aigcstar.tata.wxapi.WxUtils
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Runs SDK setup once per process for the React Native side; later calls only resolve the promise.
 */
object InitSdkAction : TaTaMethodAction {
    private var isInit = false

    override operator fun invoke(
        params: Map<String, Any?>,
        promise: Promise,
        activity: Activity?
    ) {
        GlobalCoroutineScope.mainScope.launch {
            if (!isInit) {
                // Set before the work starts, so a repeat call never reruns setup, even when a
                // step below failed.
                isInit = true
                runCatching {
                    // Without an activity, WeChat, NIM and BDConvert are skipped while the
                    // remaining steps still run.
                    activity?.let {
                        WxUtils.initSdk(it.application)
                        NimInIt.init(
                            it.application,
                            SPUtils.account,
                            SPUtils.token,
                            MainActivity::class.java
                        ) {
                            // Stored user info is cleared first so the relogin dialog starts from
                            // a logged-out state.
                            SPUtils.clearUserInfo()
                            com.ixtavan.tata.common.user.AuthManager.getInstance().reLoginWithDialog()
                        }
                        BDConvert.init(it.baseContext, it)
                    }
                    EventBus.getDefault().post(InitSdkEvent())
                    BuglyUtils.init()
                    MethodUtils.register("getOa", GetOaAction())
                    MethodUtils.register("getImei", GetImeiAction())
                    // A failure here is swallowed so XLog and ShanYan still get initialised.
                    try {
                        RangersAppLogUtils.init()
                    } catch (e: Exception) {
                    }
                    XLog.init(
                        false,
                        "yjtata",
                        SPUtils.getUserInfo()?.userId ?: "",
                        SPUtils.readString("TT_DEVICE_ID_KEY") ?: AuthManager.getInstance().deviceId,
                        "540",
                        "5.4.0"
                    )
                    XLog.openLog()
                    XLog.openFileLog(7)
                    ShanYanUtils.init(AppConfig.application)
                }
            }
            // Resolves on every call, including repeats and after a failed setup.
            promise.success()
        }
    }
}
