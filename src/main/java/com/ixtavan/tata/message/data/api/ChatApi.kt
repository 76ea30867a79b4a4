/*
 * Sends chat-side POST requests for service accounts, message clearing and revocation, forward
 * statistics, messages to unactivated users, and team robot callbacks. Each method returns an
 * RxJava Observable that sends its request on subscription. Most calls that change state return
 * only HttpResponse<Any>, so callers learn success or failure but get no typed data.
 */
package com.ixtavan.tata.message.data.api

import com.ixtavan.tata.common.data.vo.FollowServiceNumberRequest
import com.ixtavan.tata.common.data.vo.FollowServiceStateRequest
import com.ixtavan.tata.common.data.vo.FollowServiceStateResponse
import com.ixtavan.tata.common.data.vo.MessageFileTransferRevokeRequest
import com.ixtavan.tata.common.data.vo.NotFollowServiceListResponse
import com.ixtavan.tata.common.data.vo.RetweetedStatisticsRequest
import com.ixtavan.tata.common.data.vo.SendMsgToUnActivatedRequest
import com.ixtavan.tata.common.data.vo.ServiceNumMenuInfoResponse
import com.ixtavan.tata.common.data.vo.ServiceNumReceiptRequest
import com.ixtavan.tata.common.data.vo.TeamRobotCallbackRequest
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.MessageClearRequest
import com.ixtavan.tata.message.data.vo.MessageForceRevokeRequest
import com.ixtavan.tata.message.data.vo.ServiceNumMenuRequest
import com.ixtavan.tata.message.data.vo.ServiceNumMessageRequest

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Paths are relative to the base URL except in sendMsgToUnActivated, where the leading slash makes
 * Retrofit resolve from the host root. messageClear posts to the same path as
 * SessionApi.messageClear.
 */
interface ChatApi {

    /**
     * Although the name starts with get, this posts a message through the service-menu endpoint
     * and returns only the generic wrapper.
     */
    @POST("ei-serve-management-logic/serviceMenu/sendMessage")
    fun getServiceNumMessage(@Body bean: ServiceNumMessageRequest): Observable<HttpResponse<Any>>

    /**
     * 发送已读回执
     */
    @POST("ei-serve-management-logic/serviceInfo/client/msgRead")
    fun sendReceipt(@Body request: ServiceNumReceiptRequest): Observable<HttpResponse<Any>>

    /**
     * Checks one service account and returns a typed follow state. isServiceFollowList below
     * covers the list case and takes no request.
     */
    @POST("ei-serve-management-logic/serviceInfo/client/isFollow")
    fun isServiceFollow(@Body bean: FollowServiceStateRequest): Observable<FollowServiceStateResponse>

    @POST("ei-serve-management-logic/serviceMenu/listAllMenus")
    fun getServiceNumMenu(@Body bean: ServiceNumMenuRequest): Observable<ServiceNumMenuInfoResponse>

    @POST("ei-serve-management-logic/serviceInfo/client/isFollowList")
    fun isServiceFollowList(): Observable<NotFollowServiceListResponse>

    /**
     * The reply is untyped, so callers read only the wrapper's outcome.
     */
    @POST("ei-serve-management-logic/serviceInfo/client/follow")
    fun followServiceNumber(@Body bean: FollowServiceNumberRequest): Observable<HttpResponse<Any>>

    /**
     * 清空消息
     */
    @POST("ei-im-logic/m/message/clear")
    fun messageClear(@Body bean: MessageClearRequest): Observable<HttpResponse<Any>>

    /**
     * 强制撤回
     */
    @POST("ei-im-logic/m/message/withdraw")
    fun messageForceRevoke(@Body bean: MessageForceRevokeRequest): Observable<HttpResponse<Any>>

    /**
     * Goes to the commons-logic service, unlike the im-logic message calls around it.
     */
    @POST("ei-commons-logic/statistics/retweetedStatistics")
    fun retweetedStatistics(@Body request: RetweetedStatisticsRequest): Observable<HttpResponse<Any>>

    /**
     * 文件助手撤回逻辑
     */
    @POST("ei-im-logic/fileTransfer/revoke")
    fun messageFileTransferRevoke(@Body bean: MessageFileTransferRevokeRequest): Observable<HttpResponse<Any>>

    /**
     * 向未激活用户发送消息
     */
    @POST("/ei-im-logic/m/sessionInfo/sendMsgToUnActivated")
    fun sendMsgToUnActivated(@Body bean: SendMsgToUnActivatedRequest): Observable<HttpResponse<Any>>

    /**
     * The callback result is untyped, like the other actions in this interface.
     */
    @POST("ei-serve-management-logic/teamRobot/callback")
    fun teamRobotCallback(@Body bean: TeamRobotCallbackRequest): Observable<HttpResponse<Any>>
}
