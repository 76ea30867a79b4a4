/*
 * Receives WeChat SDK callbacks and reports login results over EventBus. onCreate and onNewIntent
 * pass the intent to the API from WXShareUtil, which calls back onReq or onResp. onResp posts
 * WeChatLoginSuccessEvent with the auth code on success and with an empty code on any error, then
 * finishes the activity. Subscribers therefore tell failure by the empty code.
 */
package com.ixtavan.tata.wxapi

import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.ixtavan.tata.library.utils.Blog
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import org.greenrobot.eventbus.EventBus

class WXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    companion object {
        const val TAG = "WXEntryActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            WXShareUtil.getWxApi().handleIntent(intent, this)
        }catch (ex:Exception){
            ex.stackTrace
            // An exception from handleIntent is reported the same way as an error response: an
            // event with an empty code, then finish.
            EventBus.getDefault().post(WeChatLoginSuccessEvent(""))
            finish()
        }
    }

    override fun getTheme(): Resources.Theme {
        return super.getTheme()!!
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        Blog.d(TAG, "onNewIntent")
        // This makes later getIntent calls return the newest intent instead of the one that
        // created the activity.
        setIntent(intent)
        WXShareUtil.getWxApi().handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {
        Blog.d(TAG, "rep?.openId:${req?.openId}" + "rep?.transaction:${req?.transaction}")
    }

    override fun onResp(resp: BaseResp?) {
        val errCode = resp?.errCode
        val type = resp?.type
        Blog.d(TAG, "resp?.errCode:${errCode}" + " resp?.type:$type")
        if (resp != null) {
            when {
                resp.errCode != BaseResp.ErrCode.ERR_OK -> {
                    EventBus.getDefault().post(WeChatLoginSuccessEvent(""))
                }
                else -> {
                    // A COMMAND_SENDAUTH response is handled as an auth response; the cast and
                    // code!! rely on that.
                    if (resp.type == ConstantsAPI.COMMAND_SENDAUTH) {
                        val authResp: SendAuth.Resp = resp as SendAuth.Resp
                        val code = authResp.code
                        passCode(code!!)
                    }
                }
            }
        }
        // Runs for every response, including null and non-auth successes, which post no event.
        finish()
    }

    /**
     * Also posted on failure with an empty code, so receiving it does not by itself mean login
     * succeeded.
     */
    class WeChatLoginSuccessEvent(
        val code:String
    )

    private fun passCode(code: String){
        Blog.d(TAG, "passCode code:$code")
        EventBus.getDefault().post(WeChatLoginSuccessEvent(code))
    }
}
