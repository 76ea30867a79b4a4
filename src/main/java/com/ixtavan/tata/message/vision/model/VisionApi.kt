package com.ixtavan.tata.message.vision.model

import com.ixtavan.tata.common.http.HttpResponse

import io.reactivex.Observable

import retrofit2.http.POST

/**
 * vision相关api
 */
interface VisionApi {

    /**
     * 获取问候语和待办消息
     */
    @POST("ei-serve-management-logic/vision/enter")
    fun enter(@retrofit2.http.Body request: EnterRequest): Observable<HttpResponse<Any>>

    /**
     * 获取建议问题
     */
    @POST("ei-serve-management-logic/vision/m/getCommands")
    fun getCommands(@retrofit2.http.Body request: CommandRequest): Observable<CommandResponse>

    /**
     * 待办弹出功能关闭
     */
    @POST("ei-serve-management-logic/vision/setBacklogEject")
    fun setBacklogEject(): Observable<HttpResponse<Any>>

    /**
     * 获取卡片内容
     */
    @POST("ei-serve-management-logic/vision/m/getActions")
    fun getActions(): Observable<ActionResponse>

    /**
     * 转人工客服
     */
    @POST("ei-serve-management-logic/vision/transferManualWork")
    fun transferManualWork(@retrofit2.http.Body request: ManualWorkRequest): Observable<HttpResponse<Any>>

    /**
     * 更新展示设置
     */
    @POST("ei-serve-management-logic/vision/updatePersonalSetting")
    fun updatePersonalSetting(@retrofit2.http.Body request: PersonalSettingRequest):Observable<HttpResponse<Any>>

    /**
     * 展示设置内容查询
     */
    @POST("/ei-serve-management-logic/vision/m/getPersonalSettingNew")
    fun getPersonalSetting(): Observable<PersonalSettingResponse>

    /**
     * 内容反馈
     */
    @POST("ei-serve-management-logic/vision/contentFeedback")
    fun contentFeedback(@retrofit2.http.Body request: FeedBackRequest): Observable<FeedBackResponse>
}
