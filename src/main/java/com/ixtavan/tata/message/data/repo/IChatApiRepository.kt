/*
 * Declares the chat-side repository contract for service numbers, receipts, message clearing and
 * revocation, follow state, and robot callbacks. Each method returns an RxJava Observable, but the
 * element types differ. Some emit a typed payload, some emit the HttpResponse envelope, and some
 * emit plain Any. Callers therefore need to know which shape each call produces before they unwrap
 * or cast it.
 */
package com.ixtavan.tata.message.data.repo

import com.ixtavan.tata.common.data.vo.Follow
import com.ixtavan.tata.common.data.vo.FollowServiceNumberRequest
import com.ixtavan.tata.common.data.vo.FollowServiceStateRequest
import com.ixtavan.tata.common.data.vo.MessageFileTransferRevokeRequest
import com.ixtavan.tata.common.data.vo.RetweetedStatisticsRequest
import com.ixtavan.tata.common.data.vo.SendMsgToUnActivatedRequest
import com.ixtavan.tata.common.data.vo.ServiceInfoList
import com.ixtavan.tata.common.data.vo.ServiceNumMenuInfoResponse
import com.ixtavan.tata.common.data.vo.TeamRobotCallbackRequest
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.MessageClearRequest
import com.ixtavan.tata.message.data.vo.MessageForceRevokeRequest
import com.ixtavan.tata.message.data.vo.ServiceNumMenuRequest
import com.ixtavan.tata.message.data.vo.ServiceNumMessageRequest

import io.reactivex.Observable

import retrofit2.http.Body

interface IChatApiRepository {

    /**
     * Emits the typed menu response directly, so no envelope unwrapping is needed by the caller.
     */
    fun getServiceNumMenu(bean: ServiceNumMenuRequest): Observable<ServiceNumMenuInfoResponse>

    /**
     * Emits plain Any with no envelope or payload type. Subscribers must cast the value to
     * whatever shape they expect.
     */
    fun getServiceNumMessage(bean: ServiceNumMessageRequest): Observable<Any>

    /**
     * 发送回执
     */
    fun sendReceipt(exts: List<String>): Observable<HttpResponse<Any>>

    // 消息清除
    fun messageClear(bean: MessageClearRequest): Observable<Any>

    // 查询是否关注该服务号
    fun isServiceFollow(@Body bean: FollowServiceStateRequest): Observable<Follow>

    // 关注服务号
    fun followServiceNumber(@Body bean: FollowServiceNumberRequest): Observable<HttpResponse<Any>>

    // 向未激活用户发消息
    fun sendMsgToUnActivated(bean: SendMsgToUnActivatedRequest): Observable<Any>

    // 查询未关注列表
    fun getServiceNotFollowList(): Observable<ServiceInfoList>

    // 强制撤回
    fun messageForceRevoke(bean: MessageForceRevokeRequest): Observable<Any>

    // 转发统计
    fun retweetedStatistics(request: RetweetedStatisticsRequest): Observable<Any>

    // 文件传输消息撤回
    fun messageFileTransferRevoke(bean: MessageFileTransferRevokeRequest): Observable<HttpResponse<Any>>

    // 团队机器人回调接口
    fun teamRobotCallback(bean: TeamRobotCallbackRequest): Observable<HttpResponse<Any>>
}
