/*
 * Declares the Retrofit endpoint that posts a batch of requests and emits one merged response.
 */
package com.ixtavan.tata.common.batch

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface BatchApi {

    @POST("ei-organization-logic/m/interfaceMerge/merge")
    fun batchRun(@Body request: BatchRequest): Observable<BatchResponse>

}
