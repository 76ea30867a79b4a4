/*
 * Handles the session list: fetching it, pinning sessions, muting them, removing them, clearing
 * messages, list configuration, focus mode and multi-device push settings. Each method is a
 * Retrofit POST on the im-logic service that returns an RxJava Observable, and the request is sent
 * on subscription.
 */
package com.ixtavan.tata.message.data.api

import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.MessageClearRequest
import com.ixtavan.tata.message.data.vo.MultiPushConfigRequest
import com.ixtavan.tata.message.data.vo.MultiPushConfigResponse
import com.ixtavan.tata.message.data.vo.SessionConfigResponse
import com.ixtavan.tata.message.data.vo.SessionList
import com.ixtavan.tata.message.data.vo.SessionListRequest
import com.ixtavan.tata.message.data.vo.SessionListResponse
import com.ixtavan.tata.message.data.vo.SessionTopRequest

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * doSessionTop and doNotDisturb take the same SessionTopRequest and differ only by endpoint.
 * messageClear posts to the same path as ChatApi.messageClear. doConcentrate sends a bare Boolean
 * as the whole body, serialized by the configured converter rather than wrapped in an object.
 * getSessionConfig and getMultiPushConfig are posted with empty bodies.
 */
interface SessionApi {

    /**
     * session列表
     */
    @POST("ei-im-logic/m/sessionInfo/list")
    fun getSessionList(@Body sessionListRequest: SessionListRequest): Observable<SessionListResponse>

    /**
     * 会话置顶、取消置顶
     */
    @POST("ei-im-logic/m/sessionConfig/top")
    fun doSessionTop(@Body sessionTopRequest: SessionTopRequest): Observable<HttpResponse<Any>>

    /**
     * 会话免打扰、取消免打扰
     */
    @POST("ei-im-logic/m/sessionConfig/doNotDisturb")
    fun doNotDisturb(@Body sessionTopRequest: SessionTopRequest): Observable<HttpResponse<Any>>

    /**
     * 删除会话
     */
    @POST("ei-im-logic/m/sessionConfig/removeList")
    fun doSessionRemoveRequest(@Body sessionList: SessionList): Observable<HttpResponse<Any>>


    /**
     * 清空消息
     */
    @POST("ei-im-logic/m/message/clear")
    fun messageClear(@Body bean: MessageClearRequest): Observable<HttpResponse<Any>>

    /**
     * 获取session列表配置
     */
    @POST("ei-im-logic/m/sessionConfig/getSessionConfig")
    fun getSessionConfig(): Observable<SessionConfigResponse>

    /**
     * 专注模式开启、关闭
     */
    @POST("ei-im-logic/m/sessionConfig/concentrate")
    fun doConcentrate(@Body enable: Boolean): Observable<HttpResponse<Any>>

    /**
     * 设置多端推送配置
     */
    @POST("ei-im-logic/m/multiPushConfig/set")
    fun setMultiPushConfig(@Body bean: MultiPushConfigRequest): Observable<HttpResponse<Any>>

    /**
     * 获取多端推送配置
     */
    @POST("ei-im-logic/m/multiPushConfig/get")
    fun getMultiPushConfig(): Observable<MultiPushConfigResponse>
}
