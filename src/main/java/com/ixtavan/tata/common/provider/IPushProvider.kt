/*
 * Service interface for binding a push token, checking device vendor, reading the push switch and
 * toggling mixed push.
 */
package com.ixtavan.tata.common.provider

import com.alibaba.android.arouter.facade.template.IProvider
import com.netease.nimlib.sdk.RequestCallback

interface IPushProvider : IProvider {

    fun pushBind(token: String)

    fun isXiaoMi(): Boolean

    fun isHuaWeiOrHonor(): Boolean

    fun isMeiZu(): Boolean

    fun isOppo(): Boolean

    fun isVIVO(): Boolean

    fun isOpenPush(): Boolean

    /**
     * The outcome arrives through a NetEase RequestCallback carrying no value.
     */
    fun enableMixPushService(open: Boolean, requestCallback: RequestCallback<Void>)
}
