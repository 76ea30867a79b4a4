/*
 * Implements the quick-comment repository as one lazily created instance that forwards both calls
 * to a Retrofit service built by BackendService. Each call composes the service Observable with
 * ApiTransformer; the fetch then maps the response to its data field, while the update returns the
 * transformed HttpResponse stream.
 */
package com.netease.nim.uikit.business.session.quickcomment.data.repo

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.library.http.BackendService
import com.netease.nim.uikit.business.session.quickcomment.data.GetAllMemberQuickCommentsRequest
import com.netease.nim.uikit.business.session.quickcomment.data.GetAllMemberQuickCommentsResult
import com.netease.nim.uikit.business.session.quickcomment.data.UpdateAllMemberQuickCommentsRequest
import com.netease.nim.uikit.business.session.quickcomment.data.api.QuickCommentApi

import io.reactivex.Observable

class QuickCommentsRepository : IQuickCommentsRepository{

    companion object {
        /**
         * Built on the first getInstance call and shared afterwards; callers only see the
         * interface type.
         */
        private val instance by lazy {
            QuickCommentsRepository()
        }
        @JvmStatic
        fun getInstance() : IQuickCommentsRepository = instance
    }

    /**
     * The service is created on the first repository call, not when the singleton is built.
     */
    private val quickCommentApi: QuickCommentApi by lazy {
        BackendService.getInstance().createService(QuickCommentApi::class.java)
    }

    override fun updateAllMemberTeamQuickComment(request:UpdateAllMemberQuickCommentsRequest): Observable<HttpResponse<Any>> {
        return quickCommentApi.updateAllMemberTeamQuickComment(request).compose(ApiTransformer())
    }

    override fun getAllMemberTeamMessagesQuickComments(request: GetAllMemberQuickCommentsRequest): Observable<GetAllMemberQuickCommentsResult> {
        // After ApiTransformer, each emitted response is reduced to its data field.
        return quickCommentApi.getAllMemberTeamMessagesQuickComments(request)
            .compose(ApiTransformer())
            .map {
                it.data
            }
    }
}
