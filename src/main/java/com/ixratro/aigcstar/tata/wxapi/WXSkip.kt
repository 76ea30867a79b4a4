/*
 * Opens a WeChat mini program through the shared WxUtils.api, or shows a top toast when the WeChat
 * app is not installed. The path-only overload always targets the fixed mini program id as a
 * release build. The WebCallMiniBean overload takes the target name, the path and the build type
 * from the bean.
 */
package com.ixratro.aigcstar.tata.wxapi

import com.ixtavan.ei.common.utils.XLog
import com.ixtavan.ei.common.utils.showToastOnTop
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram

object WXSkip {
    private const val MINI_PROGRAM_ORIGINAL_ID = "YOUR_MINI_PROGRAM_ID"

    fun skipToWeChatMiniProgram(
        reqPath: String
    ) {
        val isInstalled = WxUtils.api.isWXAppInstalled
        if (isInstalled) {
            val request = WXLaunchMiniProgram.Req()
            request.userName = MINI_PROGRAM_ORIGINAL_ID
            request.path = reqPath
            XLog.d("skipToWeChatMiniProgram", "skipToWeChatMiniProgram reqPath:$reqPath")
            // 0 = release
            request.miniprogramType = 0
            WxUtils.api.sendReq(request)
        } else {
            showToastOnTop("您还未安装微信客户端！")
        }
    }

    fun skipToWeChatMiniProgram(
        bean: WebCallMiniBean
    ) {
        val isInstalled = WxUtils.api.isWXAppInstalled
        if (isInstalled) {
            val request = WXLaunchMiniProgram.Req()
            request.userName = bean.name
            request.path = bean.path
            // 0 = release, 1 = test, 2 = preview
            request.miniprogramType = when (bean.env) {
                "trial" -> 2
                "develop" -> 1
                else -> 0
            }
            WxUtils.api.sendReq(request)
        } else {
            showToastOnTop("您还未安装微信客户端！")
        }
    }

}
