/*
 * Retrofit interface with two POST calls that return RxJava Observables: query fetches card states
 * and click reports a button press, each on a path relative to the base URL.
 */
package com.netease.nim.demo.session.extension.reactive

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface ReactiveCardApi {

    @POST("ei-serve-management-logic/reactiveCard/query")
    fun query(@Body request:QueryRequest ):Observable<QueryResponse>


    @POST("ei-serve-management-logic/reactiveCard/click")
    fun click(@Body request: ClickRequest):Observable<ClickResponse>
}
