/*
 * Contract for in-session search data: session members, chat records, vision chat records and
 * images. Each is fetched with a request object and emitted as an RxJava Observable of the
 * unwrapped result. InSessionSearchRepository implements it on top of the backend API.
 */
package com.netease.nim.uikit.business.search.repo

import com.netease.nim.uikit.business.search.data.GetSessionChattingRecord
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordRequest
import com.netease.nim.uikit.business.search.data.GetSessionImageRequest
import com.netease.nim.uikit.business.search.data.GetSessionMedia
import com.netease.nim.uikit.business.search.data.GetSessionMemberRequest
import com.netease.nim.uikit.business.search.data.SessionMemberBean

import io.reactivex.Observable

interface IInSessionSearchRepository {
    fun getSessionMemberList(request: GetSessionMemberRequest): Observable<List<SessionMemberBean>>

    fun getSessionChattingRecordList(request: GetSessionChattingRecordRequest): Observable<GetSessionChattingRecord>

    /**
     * Takes the same request type and returns the same result type as
     * getSessionChattingRecordList; the implementation calls a different API endpoint.
     */
    fun getVisionChattingRecordList(request: GetSessionChattingRecordRequest): Observable<GetSessionChattingRecord>

    fun getSessionChattingImageList(request: GetSessionImageRequest): Observable<GetSessionMedia>
}
