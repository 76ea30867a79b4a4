/*
 * Retrofit calls for the user's collection: fetch the list, add an entry, remove an entry, each
 * posting a request body and returning an Observable.
 */
package com.ixtavan.tata.common.data.api

import com.ixtavan.tata.common.data.vo.CollectionAddRequest
import com.ixtavan.tata.common.data.vo.CollectionRemoveRequest
import com.ixtavan.tata.common.data.vo.CollectionResultRequest
import com.ixtavan.tata.common.data.vo.CollectionResultResponse
import com.ixtavan.tata.common.http.HttpResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * addCollection and removeCollection return HttpResponse<Any>, so callers can check only the
 * envelope, not a typed payload.
 */
interface CollectionApi {

    /**
     * 获取收藏列表
     */
    @POST("ei-im-logic/m/collect/get")
    fun getCollection(@Body bean: CollectionResultRequest): Observable<CollectionResultResponse>

    /**
     * 添加收藏
     */
    @POST("ei-im-logic/m/collect/add")
    fun addCollection(@Body bean: CollectionAddRequest): Observable<HttpResponse<Any>>

    /**
     * 移除收藏
     */
    @POST("ei-im-logic/m/collect/remove")
    fun removeCollection(@Body bean: CollectionRemoveRequest): Observable<HttpResponse<Any>>
}
