/*
 * Manages session groups: listing them, fetching one by id, adding, deleting, updating, sorting
 * and enabling or disabling them, and moving sessions in and out. Each method is a Retrofit POST
 * on the im-logic service that returns an RxJava Observable, sent when subscribed. Reads and group
 * creation or deletion return typed responses, while the other changes return only
 * HttpResponse<Any>.
 */
package com.ixtavan.tata.message.data.api

import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.AddDeleteSessionGroupResponse
import com.ixtavan.tata.message.data.vo.AddOrRemoveSessionRequest
import com.ixtavan.tata.message.data.vo.AddSessionGroupRequest
import com.ixtavan.tata.message.data.vo.DeleteSessionGroupRequest
import com.ixtavan.tata.message.data.vo.EnableSessionGroupRequest
import com.ixtavan.tata.message.data.vo.GetSessionGroupRequest
import com.ixtavan.tata.message.data.vo.SessionGroupIdRequest
import com.ixtavan.tata.message.data.vo.SessionGroupResponse
import com.ixtavan.tata.message.data.vo.SortSessionGroupRequest

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * getSessionGroup and getSingleSessionGroupById both return SessionGroupResponse, so a single
 * group comes back in the same shape as the full list. addSessionGroup and deleteSessionGroup
 * share AddDeleteSessionGroupResponse, and addSession and removeSession share
 * AddOrRemoveSessionRequest. updateSessionGroup takes Any, so the converter serializes whatever
 * object is passed at runtime and the compiler cannot check its shape.
 */
interface SessionGroupApi {

    /**
     * 获取当前登录账号下会话分组列表
     */
    @POST("ei-im-logic/m/sessionGroup/getAllNew")
    fun getSessionGroup(@Body getSessionGroupRequest: GetSessionGroupRequest): Observable<SessionGroupResponse>

    /**
     * 根据GroupId分组
     */
    @POST("ei-im-logic/m/sessionGroup/getById")
    fun getSingleSessionGroupById(@Body sessionGroupIdRequest: SessionGroupIdRequest): Observable<SessionGroupResponse>

    /**
     * 增加会话分组
     */
    @POST("ei-im-logic/m/sessionGroup/add")
    fun addSessionGroup(@Body addSessionGroupRequest: AddSessionGroupRequest): Observable<AddDeleteSessionGroupResponse>

    /**
     * 删除会话分组
     */
    @POST("ei-im-logic/m/sessionGroup/delete")
    fun deleteSessionGroup(@Body deleteSessionGroupRequest: DeleteSessionGroupRequest): Observable<AddDeleteSessionGroupResponse>

    /**
     * 为分组添加会话
     */
    @POST("ei-im-logic/m/sessionGroup/addSession")
    fun addSession(@Body addSessionRequest: AddOrRemoveSessionRequest): Observable<HttpResponse<Any>>

    /**
     * 为分组删除会话
     */
    @POST("ei-im-logic/m/sessionGroup/removeSession")
    fun removeSession(@Body addRemoveSessionRequest: AddOrRemoveSessionRequest): Observable<HttpResponse<Any>>

    /**
     * 更新分组
     */
    @POST("ei-im-logic/m/sessionGroup/updateNew")
    fun updateSessionGroup(@Body updateSessionGroupRequest: Any): Observable<HttpResponse<Any>>

    /**
     * 排序分组
     */
    @POST("ei-im-logic/m/sessionGroup/sort")
    fun sortSessionGroup(@Body sortSessionGroupRequest: SortSessionGroupRequest): Observable<HttpResponse<Any>>

    /**
     * 启用禁用分组
     */
    @POST("ei-im-logic/m/sessionGroup/groupEnable")
    fun enableSessionGroup(@Body enableSessionGroupRequest: EnableSessionGroupRequest): Observable<HttpResponse<Any>>


}
