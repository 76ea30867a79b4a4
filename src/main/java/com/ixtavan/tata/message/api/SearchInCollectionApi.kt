/*
 * Defines the Retrofit calls for searching a user's collection and removing items from it. Message
 * search and picture-and-video search share the eiQuery prefix, while removal goes to the im-logic
 * service. Each method returns an RxJava Observable, and the HTTP request is made only when that
 * Observable is subscribed to.
 */
package com.ixtavan.tata.message.api

import com.ixtavan.tata.common.data.vo.CollectionRemoveRequest
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.GetCollectionImageResponse
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionPicRequest
import com.ixtavan.tata.message.data.vo.GetSearchInCollectionRequest
import com.ixtavan.tata.message.data.vo.SearchInCollectionResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface SearchInCollectionApi {

    /**
     * The path has no leading slash, so Retrofit resolves it against the configured base URL.
     */
    @POST("eiQuery/collect/getCollect")
    fun getSearchInCollectionMsg(@Body request: GetSearchInCollectionRequest): Observable<SearchInCollectionResponse>

    @POST("eiQuery/collect/getCollectImage")
    fun getSearchInCollectionPicAndVideo(@Body request: GetSearchInCollectionPicRequest): Observable<GetCollectionImageResponse>

    /**
     * Only the generic HttpResponse wrapper comes back, so the result is success or failure
     * without a typed payload.
     */
    @POST("ei-im-logic/m/collect/remove")
    fun removeCollection(@Body bean: CollectionRemoveRequest): Observable<HttpResponse<Any>>
}
