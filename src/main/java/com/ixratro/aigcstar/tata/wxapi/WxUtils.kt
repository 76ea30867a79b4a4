/*
 * Holds one WeChat API instance for login, timeline text sharing and payment. initSdk must run
 * first because api is lateinit and every call uses it. login and share return an id even when
 * WeChat is not installed, in which case nothing is sent.
 */
package com.ixratro.aigcstar.tata.wxapi

import android.content.Context
import com.ixtavan.ei.common.config.AppConfig
import com.ixratro.aigcstar.tata.obtainNum
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付分享工具类
 */
object WxUtils {
    lateinit var api: IWXAPI

    fun initSdk(context: Context) {
        api = WXAPIFactory.createWXAPI(context, AppConfig.appId, true).also {
            it.registerApp(AppConfig.appId)
        }
    }


    fun login(): String {
        // The state comes from obtainNum and is returned to the caller.
        val  state = obtainNum.toString()
        if (api.isWXAppInstalled) {
            // 微信已安装，执行相应操作
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = state
            api.sendReq(req)
        }

        return state
    }

    fun share(text: String): String {
        // The millisecond timestamp serves as the transaction id, so two shares within the same
        // millisecond get the same id.
        val transaction = System.currentTimeMillis().toString()
        if (api.isWXAppInstalled) {
            val textObj = WXTextObject()
            textObj.text = text

            val msg = WXMediaMessage()
            msg.mediaObject = textObj
            msg.description = text

            val req = SendMessageToWX.Req()
            req.transaction = transaction
            req.message = msg
            // WXSceneTimeline shares to the user's timeline and not to a chat.
            req.scene = SendMessageToWX.Req.WXSceneTimeline

            api.sendReq(req)
        }


        return transaction
    }


    private fun buildTransaction(type: String?): String {
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    fun pay(data: Map<String, Any?>): Boolean {
        val payReq = PayReq()
        payReq.appId = AppConfig.appId
        // Each field is the toString of the map value, so a missing key becomes "null" instead of
        // failing. The return value is only sendReq's result, and the payment outcome arrives
        // later through onResp.
        payReq.partnerId = data["partnerId"].toString()
        payReq.prepayId = data["prepayId"].toString()
        payReq.packageValue = data["packageValue"].toString()
        payReq.nonceStr = data["nonceStr"].toString()
        payReq.timeStamp = data["timeStamp"].toString()
        payReq.sign = data["sign"].toString()
        return api.sendReq(payReq)
    }
}
