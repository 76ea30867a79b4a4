/*
 * Keeps an in-memory list of session users for each report id and serves it in the shapes the
 * team-member and member-search code expects. addToCache must run for a report id first; an
 * unknown id yields an empty member list. fetchReportMemberList wraps each user as a
 * ReportTeamMember and returns the list through the callback before it returns. search filters the
 * same users by name and emits Employee results after a 200 ms timer. One shared instance comes
 * from the lazy companion property.
 */
package com.ixtavan.tata.common.flutter.report

import com.ixtavan.tata.common.data.vo.MemberSearchInTeamResult
import com.ixtavan.tata.common.search.Employee
import com.ixtavan.tata.library.base.GenericCallback
import com.ixtavan.tata.message.data.vo.SessionListBean
import com.netease.nimlib.sdk.team.model.TeamMember
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class ReportAtHelper {

    private val cache = mutableMapOf<String, List<SessionListBean>>()

    /**
     * Replaces any earlier list stored under the same report id.
     */
    fun addToCache(reportInfoId: String, userList: List<SessionListBean>) {
        cache[reportInfoId] = userList
    }

    fun fetchReportMemberList(reportInfoId: String, callback: GenericCallback<List<TeamMember>>) {
        val list = cache[reportInfoId]
        val result = mutableListOf<TeamMember>()
        list?.forEach {
            result += ReportTeamMember(reportInfoId, it)
        }
        callback.onResult(result)
    }

    fun search(
        keyWord: String,
        reportInfoId: String
    ): Observable<MemberSearchInTeamResult> {
        // An empty keyword returns at once with a null list and no delay.
        if (keyWord.isEmpty()) {
            return Observable.just(MemberSearchInTeamResult("", null))
        }
        val userList = cache[reportInfoId]
        val result = arrayListOf<Employee>()
        userList?.forEach {
            // The match is a case-sensitive substring test, so "li" matches "Oliver" but not "Li
            // Na".
            if (it.name.contains(keyWord)) {
                result += Employee(
                    name = it.name,
                    imCode = it.account,
                    displayNumber = it.displayNumber,
                    avatar = it.avatar,
                    avatarThumb = it.avatar
                )
            }
        }
        // Short delay before emitting the search result
        return Observable.timer(
            200L,
            TimeUnit.MILLISECONDS
        ).map {
            MemberSearchInTeamResult(keyWord, result)
        }
    }


    companion object {
        @JvmStatic
        val instance: ReportAtHelper by lazy {
            ReportAtHelper()
        }
    }

}
