/*
 * Defines the repository contract for quick comments: a fetch that yields the result payload
 * rather than the raw response, and an update whose Observable carries the HttpResponse.
 */
package com.netease.nim.uikit.business.session.quickcomment.data.repo

import com.ixtavan.tata.common.http.HttpResponse
import com.netease.nim.uikit.business.session.quickcomment.data.GetAllMemberQuickCommentsRequest
import com.netease.nim.uikit.business.session.quickcomment.data.GetAllMemberQuickCommentsResult
import com.netease.nim.uikit.business.session.quickcomment.data.UpdateAllMemberQuickCommentsRequest

import io.reactivex.Observable

interface IQuickCommentsRepository {
    /**
     * Callers get only the result object; QuickCommentsRepository takes it from the response's
     * data field.
     */
    fun getAllMemberTeamMessagesQuickComments(request: GetAllMemberQuickCommentsRequest): Observable<GetAllMemberQuickCommentsResult>
    /**
     * 修改和添加消息表情回复
     */
    fun updateAllMemberTeamQuickComment(request: UpdateAllMemberQuickCommentsRequest): Observable<HttpResponse<Any>>
}
