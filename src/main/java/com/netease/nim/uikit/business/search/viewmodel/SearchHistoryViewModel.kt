/*
 * Passes in-session search requests to the injected repository and returns its Observables
 * unchanged. Only the chat-record query chooses between two repository calls.
 */
package com.netease.nim.uikit.business.search.viewmodel

import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.message.vision.util.VisionManager
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordRequest
import com.netease.nim.uikit.business.search.data.GetSessionImageRequest
import com.netease.nim.uikit.business.search.data.GetSessionMedia
import com.netease.nim.uikit.business.search.data.GetSessionMemberRequest
import com.netease.nim.uikit.business.search.data.SessionMemberBean
import com.netease.nim.uikit.business.search.repo.IInSessionSearchRepository

import io.reactivex.Observable

class SearchHistoryViewModel(private val inSessionSearch: IInSessionSearchRepository) : BaseViewModel() {

    fun getSessionMemberList(request: GetSessionMemberRequest): Observable<List<SessionMemberBean>> {
        return inSessionSearch.getSessionMemberList(request)
    }

    fun getSessionChattingRecordList(request: GetSessionChattingRecordRequest): Observable<GetSessionChattingRecord> {
        // A request whose sessionId equals VisionManager's current sessionId goes to
        // getVisionChattingRecordList, and any other id goes to the ordinary record call. The
        // check is made on every call, so it follows the manager's session at that moment.
        return if (request.sessionId == VisionManager.getInstance().sessionId){
            inSessionSearch.getVisionChattingRecordList(request)
        }else{
            inSessionSearch.getSessionChattingRecordList(request)
        }
    }
    fun getSessionChattingImageList(request: GetSessionImageRequest): Observable<GetSessionMedia> {
        return inSessionSearch.getSessionChattingImageList(request)
    }

}
