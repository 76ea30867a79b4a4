package com.netease.nim.uikit.business.team.model

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.library.http.BackendService
import io.reactivex.Observable

class TodoSearchRepository {

    companion object {
        /**
         * One shared instance is created on first access, but the constructor stays public, so
         * other instances can still be made.
         */
        val instance: TodoSearchRepository by lazy { TodoSearchRepository() }
    }

    /**
     * Creating the service is put off until the first search call.
     */
    private val searchApi: TodoSearchApi by lazy {
        BackendService.getInstance().createService(TodoSearchApi::class.java)
    }

    /**
     * 待办参与者搜索
     */
    fun searchTeamMembersAndPersons(
        displayNumbers: List<String>?,
        imCodes: List<String>?,
        teamIds: List<String>?,
        fromType: Int
    ): Observable<TodoSearchData> {
        return searchApi.searchTeamMembersAndPersons(
            TodoSearchRequest(
                displayNumbers = displayNumbers,
                imCodes = imCodes,
                teamIds = teamIds,
                fromType = fromType
            )
        ).compose(ApiTransformer(true)).map {
            // Null lists are passed into the request unchanged; this map keeps only the data field
            // of each response.
            it.data
        }
    }
}
