/*
 * Service interface between the IM layer and the RN side: sending method results and events, IM
 * login and logout with optional callbacks, badge updates and content check requests.
 */
package com.ixtavan.tata.common.provider

import com.alibaba.android.arouter.facade.template.IProvider
import com.netease.nimlib.sdk.msg.model.RecentContact

interface IImToRnProvider : IProvider {

    /**
     * Returns a String, unlike sendNormalEvent, which returns nothing and accepts a nullable data
     * map.
     */
    fun sendRNRes(method: String, params: Map<String, Any?>): String
    fun sendImToCustomRouteEvent(jumpUrl: String, imNoticeType: Int)
    fun requestNetInitStatus(recentContacts: List<RecentContact>)
    fun isLiving(): Boolean
    fun sendNormalEvent(method: String, data: Map<String, Any?>?)

    /**
     * Both callbacks default to null, so callers may omit them; onError receives a code and a
     * non-null message.
     */
    fun login(
        account: String,
        token: String,
        onSuccess: (() -> Unit)? = null,
        onError: ((code: Int, errMsg: String) -> Unit)? = null
    )

    /**
     * Here the error message is nullable, unlike in login.
     */
    fun logout(
        onSuccess: (() -> Unit)? = null,
        onError: ((errorCode: Int, error: String?) -> Unit)? = null
    )

    fun imUpdateBadgeSumEvent(badge: String, customerBadge: Int)

    fun netRequestMsgSecCheckHaveRisky(requestId: String, content: String)
}
