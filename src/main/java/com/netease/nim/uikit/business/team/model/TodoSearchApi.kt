package com.netease.nim.uikit.business.team.model

import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface TodoSearchApi {
    /**
     * 搜索待办参与者
     */
    @POST("ei-commons-logic/todo/teamPlayerCount")
    fun searchTeamMembersAndPersons(
        @Body request: TodoSearchRequest
    ): Observable<TodoSearchResponse>
}
