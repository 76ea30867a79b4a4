// Stand-in for XKit corekit's IMKitClient: init and sign-in go to the NIM stand-in (NIMClient, V2NIMLoginService).
package com.netease.yunxin.kit.corekit.im2

import android.content.Context
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginDetailListener
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginListener
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginService
import com.netease.nimlib.sdk.v2.auth.option.V2NIMLoginOption
import com.netease.yunxin.kit.corekit.im2.extend.FetchCallback

object IMKitClient {
    private var initialized = false

    @JvmStatic
    fun init(context: Context, options: SDKOptions?, v2Options: Any?) {
        NIMClient.init(context, null, options)
        initialized = true
    }

    @JvmStatic
    fun hasInit(): Boolean = initialized

    @JvmStatic
    fun getSDKVersion(): String = NIMClient.getSDKVersion()

    @JvmStatic
    fun hasLogin(): Boolean = NIMClient.getStatus() == StatusCode.LOGINED

    @JvmStatic
    fun account(): String? = loginService().loginUser

    @JvmStatic
    fun login(account: String, token: String, option: V2NIMLoginOption?, callback: FetchCallback<Void?>?) {
        loginService().login(account, token, option,
            { callback?.onSuccess(null) },
            { callback?.onError(it.code, it.desc) })
    }

    @JvmStatic
    fun logout(callback: FetchCallback<Void?>?) {
        loginService().logout({ callback?.onSuccess(null) }, { callback?.onError(it.code, it.desc) })
    }

    @JvmStatic
    fun addLoginListener(listener: V2NIMLoginListener) = loginService().addLoginListener(listener)

    @JvmStatic
    fun removeLoginListener(listener: V2NIMLoginListener) = loginService().removeLoginListener(listener)

    @JvmStatic
    fun addLoginDetailListener(listener: V2NIMLoginDetailListener) = loginService().addLoginDetailListener(listener)

    private fun loginService(): V2NIMLoginService = NIMClient.getService(V2NIMLoginService::class.java)
}
