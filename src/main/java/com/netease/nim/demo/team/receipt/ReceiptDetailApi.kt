/*
 * Declares a Retrofit POST that sends the request object as the body and emits the parsed response
 * as an RxJava Observable.
 */
package com.netease.nim.demo.team.receipt

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface ReceiptDetailApi {

    @POST("ei-im-logic/m/teamMessageReceipt/getReceiptDetail")
    fun getReceiptDetail(
        @Body request : ReceiptDetailRequest
    ) : Observable<ReceiptDetailResponse>

}
