/*
 * Declares a Retrofit POST that sends a member query for one group and returns employee results as
 * an RxJava Observable.
 */
package com.netease.nim.uikit.business.team.model

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface TeamSearchApi {

    /**
     * 群成员搜索
     */
    @POST("eiQuery/team/getTeamMemberList")
    fun memberSearchInTeam(
        @Body request: TeamSearchRequest
    ): Observable<EmployeeSearchResponse>
}
