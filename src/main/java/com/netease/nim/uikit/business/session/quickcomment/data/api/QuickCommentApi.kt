/*
 * Declares the two Retrofit POST endpoints behind quick comments: one fetches emoji statistics for
 * all-member teams and the other posts a silent reply update, both sending the request object as
 * the body and returning RxJava Observables.
 */
package com.netease.nim.uikit.business.session.quickcomment.data.api

import com.ixtavan.tata.common.http.HttpResponse
import com.netease.nim.uikit.business.session.quickcomment.data.GetAllMemberQuickCommentsRequest
import com.netease.nim.uikit.business.session.quickcomment.data.GetAllMemberQuickCommentsResponse
import com.netease.nim.uikit.business.session.quickcomment.data.UpdateAllMemberQuickCommentsRequest

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface QuickCommentApi {
    /**
     * The raw response type is unwrapped to its data field by the repository.
     */
    @POST("ei-commons-logic/allPartnerTeam/emoji/statistics")
    fun getAllMemberTeamMessagesQuickComments(@Body request: GetAllMemberQuickCommentsRequest) : Observable<GetAllMemberQuickCommentsResponse>
    /**
     * The server's HttpResponse wrapper is returned with an untyped payload.
     */
    @POST("ei-commons-logic/allPartnerTeam/silent/reply")
    fun updateAllMemberTeamQuickComment(@Body request: UpdateAllMemberQuickCommentsRequest) : Observable<HttpResponse<Any>>
}
