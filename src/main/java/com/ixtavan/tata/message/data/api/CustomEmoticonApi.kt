/*
 * Manages emoticons: paging a user's custom set, adding to it, pinning, deleting, and loading the
 * built-in sets and their categories. Each method is a Retrofit POST that returns an RxJava
 * Observable, so nothing is sent until it is subscribed to. The add calls return typed responses,
 * while pinning and deleting return only the generic HttpResponse wrapper.
 */
package com.ixtavan.tata.message.data.api

import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.AddExistingEmoticonRequest
import com.ixtavan.tata.message.data.vo.AddExistingEmoticonResponse
import com.ixtavan.tata.message.data.vo.AddProcessedUrlRequest
import com.ixtavan.tata.message.data.vo.AddProcessedUrlResponse
import com.ixtavan.tata.message.data.vo.CollectionEmoticonResponse
import com.ixtavan.tata.message.data.vo.PagerRequest
import com.ixtavan.tata.message.data.vo.emoticon.EmoticonDetailResponse
import com.ixtavan.tata.message.data.vo.emoticon.EmoticonTuTuDetailResponse
import com.ixtavan.tata.message.data.vo.emoticon.EmoticonTypeResponse
import com.ixtavan.tata.message.data.vo.emoticon.EmotionIdRequest

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * addProcessedUrl and addUntreatedUrl use the same request and response types and differ only in
 * the endpoint they call. addExisting, moveToTop and delete all take AddExistingEmoticonRequest,
 * so one request built for an emoticon can be reused across them. getEmoticonDetail and
 * getEmoticonType take no parameters, so Retrofit sends them as POSTs with empty bodies.
 */
interface CustomEmoticonApi {

    /**
     * 获取自定义表情列表
     */
    @POST("ei-im-logic/m/emoticonsManage/get")
    fun getEmoticonsManage(@Body bean: PagerRequest): Observable<CollectionEmoticonResponse>

    /**
     * 添加自定义表情
     */
    @POST("ei-im-logic/m/emoticonsManage/addProcessedUrl")
    fun addProcessedUrl(@Body addProcessedUrlRequest: AddProcessedUrlRequest): Observable<AddProcessedUrlResponse>

    /**
     * 添加未处理的自定义表情
     */
    @POST("ei-im-logic/m/emoticonsManage/addUntreatedUrl")
    fun addUntreatedUrl(@Body addProcessedUrlRequest: AddProcessedUrlRequest): Observable<AddProcessedUrlResponse>

    /**
     * 添加已经存在的自定义表情
     */
    @POST("ei-im-logic/m/emoticonsManage/addExisting")
    fun addExisting(@Body addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<AddExistingEmoticonResponse>

    /**
     * 置顶表情
     */
    @POST("ei-im-logic/m/emoticonsManage/moveToTop")
    fun moveToTop(@Body addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<HttpResponse<Any>>

    /**
     * 删除表情
     */
    @POST("ei-im-logic/m/emoticonsManage/delete")
    fun delete(@Body addProcessedUrlRequest: AddExistingEmoticonRequest): Observable<HttpResponse<Any>>
    /**
     *   获取tu表情
     */
    @POST("ei-im-logic/m/emoticonNew/emoticonTuDetail")
    fun getEmoticonTuTuDetail(@Body  emoticonRequest: EmotionIdRequest): Observable<EmoticonTuTuDetailResponse>
    /**
     *   获取all表情
     */
    @POST("ei-im-logic/m/emoticonNew/emoticonEmojiDetail")
    fun getEmoticonDetail(): Observable<EmoticonDetailResponse>

    /**
     *   获取表情包类型
     */
    @POST("ei-im-logic/m/emoticonNew/emoticonType")
    fun getEmoticonType(): Observable<EmoticonTypeResponse>
}
