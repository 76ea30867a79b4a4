/*
 * Wraps the team member search call as Observables that do not emit errors. A failure becomes a
 * MemberSearchInTeamResult with a null list that still carries the keyword. The shared instance
 * creates TeamSearchApi lazily on first use. completeMemberSearchInTeam then turns such a result
 * into one of three SearchResultListener callbacks.
 */
package com.netease.nim.uikit.business.team.model

import android.text.TextUtils

import com.ixtavan.tata.common.data.vo.MemberSearchInTeamResult
import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.common.search.Employee
import com.ixtavan.tata.common.search.SearchResultListener
import com.ixtavan.tata.common.search.SearchType

import com.ixtavan.tata.library.http.BackendService

import io.reactivex.Observable

import java.util.ArrayList

class SearchRepository {

  companion object {
    val instance by lazy { SearchRepository() }
  }

    private val searchApi: TeamSearchApi by lazy {
        BackendService.instance.createService(TeamSearchApi::class.java)
    }

    fun memberSearchInTeam(keyWord: String, teamId: String): Observable<MemberSearchInTeamResult> {
        // An empty keyword skips the network and emits one result with an empty keyword and no
        // list.
        if (keyWord.isEmpty()) {
            return Observable.just(MemberSearchInTeamResult("", null))
        }
        // The keyword is attached to the result so a subscriber can tell which query each emission
        // answers.
        return searchApi.memberSearchInTeam(TeamSearchRequest(keyWord, teamId))
            .compose(ApiTransformer<List<Employee>>())
            .map { it.data }
            .map { MemberSearchInTeamResult(keyWord, it) }
            .onErrorReturn { MemberSearchInTeamResult(keyWord, null) }
    }

    fun getTeamMembers(teamId: String): Observable<MemberSearchInTeamResult> {
        // Sends the same search with an empty keyword, so unlike memberSearchInTeam this always
        // makes the request.
        return searchApi.memberSearchInTeam(TeamSearchRequest("", teamId))
            .compose(ApiTransformer<List<Employee>>())
            .map { it.data }
            .map { MemberSearchInTeamResult("", it) }
            .onErrorReturn { MemberSearchInTeamResult("", null) }
    }

    fun completeMemberSearchInTeam(
        queryWord: CharSequence?, bean: MemberSearchInTeamResult?, listener: SearchResultListener<SearchType>
    ) {
        // An empty query or a missing result is reported as searchKeyIsNull before the list is
        // looked at.
        if (TextUtils.isEmpty(queryWord) || bean == null) {
            listener.searchKeyIsNull()
            return
        }
        // A null or empty list gives noResult; otherwise a copy of the list is passed with the
        // result's own keyword.
        if (bean.searchResult != null && bean.searchResult!!.isNotEmpty()) {
            val result = ArrayList<Employee>()
            result.addAll(bean.searchResult!!)
            listener.haveResult(result, bean.keyWord)
        } else {
            listener.noResult(bean.keyWord)
        }
    }


}
