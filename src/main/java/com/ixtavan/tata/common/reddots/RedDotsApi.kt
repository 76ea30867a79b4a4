/*
 * Declares the Retrofit POST call that fetches the current red-dot counts.
 */
package com.ixtavan.tata.common.reddots

import io.reactivex.Observable
import retrofit2.http.POST

interface RedDotsApi {


    @POST("ei-organization-logic/m/mine/redPointTips")
    fun redPointTips(): Observable<RedDotsResponse>

}
