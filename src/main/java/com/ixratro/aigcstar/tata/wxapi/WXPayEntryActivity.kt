/*
 * Takes over the payment SDK's WeChat pay entry so that pay responses reach the wxPay callback.
 */
package com.ixratro.aigcstar.tata.wxapi

import com.ixratro.aigcstar.tata.popCallback
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp

class WXPayEntryActivity
    : com.baijiahulian.pay.sdk.third.wx.wxapi.WXPayEntryActivity() {
    override fun onResp(resp: BaseResp) {
        // Other response types are ignored, though finish still runs.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val data = mapOf(
                "errCode" to resp.errCode,
                "errMsg" to resp.errStr
            )
            popCallback("wxPay")?.invoke(data)
        }
        finish()
    }
}
