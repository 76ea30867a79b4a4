/*
 * Receives WeChat SDK callbacks. The intent is handed to WxUtils.api, which calls onResp or onReq,
 * and the activity finishes after either. A login response becomes a map delivered to the wxLogin
 * callback, and other response types are only read or logged.
 */
package com.ixratro.aigcstar.tata.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import com.ixtavan.ei.common.utils.XLog
import com.bytedance.applog.tracker.Tracker
import com.ixratro.aigcstar.tata.popCallback
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    val handler = Handler(Looper.getMainLooper())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // WxUtils.api is lateinit, so if handleIntent throws, the activity logs the error and
        // closes.
        try {
            WxUtils.api.handleIntent(intent, this)
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent current. Unlike onCreate, no exception is caught here.
        setIntent(intent)
        WxUtils.api.handleIntent(intent, this)
    }

    override fun onResp(resp: BaseResp?) {
        XLog.d("7777777", "错误信息:${resp?.errStr}")
        XLog.d("7777777", "错误码：${resp?.errCode}")
        // A null resp or any other code, ERR_OK included, gives the generic text, which a
        // successful login then replaces.
        var result = when (resp?.errCode) {
            BaseResp.ErrCode.ERR_USER_CANCEL -> "操作取消"
            BaseResp.ErrCode.ERR_AUTH_DENIED -> "请求被拒绝"
            else -> "未知错误"
        }
        when (resp?.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> {
                var data: Map<String, String>?
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    val response = (resp as SendAuth.Resp)
                    data = mapOf(
                        "code" to response.code
                    )
                    result = ("登录成功")
                } else {
                    data = mapOf(
                        "errCode" to resp.errCode.toString(),
                        "errMsg" to result
                    )
                }
                // The callback runs on the main scope 100 ms later, after finish below has run. If
                // popCallback returns null, the data is dropped.
                GlobalCoroutineScope.mainScope.launch {
                    delay(100)
                    popCallback("wxLogin")?.invoke(data)
                }
            }

            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                val errCode = resp.errCode
            }

            19 -> {
                // This branch casts to WXLaunchMiniProgram.Resp and only logs its extMsg.
                val miniResp = (resp as WXLaunchMiniProgram.Resp)
                val extraData = miniResp.extMsg
                XLog.d("COMMAND_LAUNCH_WX_MINIPROGRAM", "onResp: extraData$extraData")
            }
        }
        XLog.d("7777777", "Result:$result")
        finish()
    }

    override fun onReq(baseReq: BaseReq?) {
        // Requests coming from WeChat are only logged.
        XLog.d("7777777", "onReq: $baseReq")
        finish()
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Each touch reaches Tracker before normal dispatch.
        Tracker.dispatchTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }
}
