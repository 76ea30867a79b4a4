package com.ixratro.aigcstar.tata.utils.providers

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import com.ixtavan.tata.common.provider.IImToRnProvider
import com.ixratro.aigcstar.tata.rnmodule.TaTaNativeModule
import com.ixratro.aigcstar.tata.utils.SPUtils
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.netease.yunxin.kit.voiceroomkit.impl.providers.LoginUtil
import java.util.UUID

/**
 * Forwards IM events and network requests to the React Native side through TaTaNativeModule.
 */
@Route(path = "/app/imToRn")
class ImToRnProvider : IImToRnProvider {

    override fun sendNormalEvent(method: String, data: Map<String, Any>) {
        TaTaNativeModule.sendNormalEvent(method, data)
    }

    override fun sendImToCustomRouteEvent(jumpUrl: String, imNoticeType: Int) {
        TaTaNativeModule.sendImToCustomRouteEvent(jumpUrl, imNoticeType)
    }

    override fun imUpdateBadgeSumEvent(badge: String, customerBadge: Int) {
        TaTaNativeModule.imUpdateBadgeSumEvent(badge, customerBadge)
    }

    /**
     * Sends the contactId of each recent contact. An empty list sends an empty id list.
     */
    override fun requestNetInitStatus(recentContacts: List<RecentContact>) {
        val map = mutableMapOf<String, Any>()
        map["role"] = SPUtils.role
        map["requestMethod"] = "initial-status"
        // This requestId is generated here and not returned, so the caller cannot match a reply to
        // this request.
        val requestId = UUID.randomUUID().toString()
        map["requestId"] = requestId
        val responseMap = mutableMapOf<String, Any?>()
        val aicounselorYxUserIds = mutableListOf<String>()
        recentContacts.forEach { recentContact ->
            aicounselorYxUserIds.add(recentContact.contactId)
        }
        responseMap["counselorYxUserIds"] = aicounselorYxUserIds
        map["requestParams"] = responseMap
        TaTaNativeModule.requestNet(map)
    }

    /**
     * Unlike the other requests, the caller supplies the requestId here.
     */
    override fun netRequestMsgSecCheckHaveRisky(requestId: String, content: String) {
        val map = mutableMapOf<String, Any>()
        map["role"] = SPUtils.role
        map["requestMethod"] = "msgSecCheckHaveRisky"
        map["requestId"] = requestId
        val responseMap = mutableMapOf<String, Any?>()
        responseMap["content"] = content
        map["requestParams"] = responseMap
        TaTaNativeModule.requestNet(map)
    }

    override fun sendRNRes(
        method: String,
        params: Map<String, Any>
    ): String {
        // Unlike the other requests, no role is added to this map.
        val map = mutableMapOf<String, Any>()
        map["requestMethod"] = method
        val requestId = UUID.randomUUID().toString()
        map["requestId"] = requestId
        map["requestParams"] = params
        TaTaNativeModule.requestNet(map)
        // Returned so the caller can match the response to this request.
        return requestId
    }

    override fun login(
        account: String,
        token: String,
        onSuccess: (() -> Unit)?,
        onError: ((Int, String) -> Unit)?
    ) {
        // The callbacks are passed through unchanged, and both are optional.
        LoginUtil.getInstance().login(
            account = account,
            token = token,
            onSuccess = onSuccess,
            onError = onError?.let { { code: Int?, msg: String? -> it(code ?: 0, msg.orEmpty()) } }
        )
    }

    override fun logout(onSuccess: (() -> Unit)?, onError: ((Int, String?) -> Unit)?) {
        LoginUtil.getInstance().logout(onSuccess, onError?.let { { code: Int?, msg: String? -> it(code ?: 0, msg) } })
    }

    override fun isLiving(): Boolean {
        return SPUtils.isLiving()
    }

    override fun init(context: Context?) {}
}
