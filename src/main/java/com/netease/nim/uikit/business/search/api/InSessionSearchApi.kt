/*
 * Declares Retrofit POST calls for searching inside one chat session, covering images, team
 * members and chat records. Each call sends its request object as the body and returns an RxJava
 * Observable of the parsed response.
 */
package com.netease.nim.uikit.business.search.api

import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordRequest
import com.netease.nim.uikit.business.search.data.GetSessionChattingRecordResponse
import com.netease.nim.uikit.business.search.data.GetSessionImageRequest
import com.netease.nim.uikit.business.search.data.GetSessionImageResponse
import com.netease.nim.uikit.business.search.data.GetSessionMemberRequest
import com.netease.nim.uikit.business.search.data.GetSessionMemberResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface InSessionSearchApi {
    /**
     * 搜索图片
     * */
    @POST("/eiQuery/chat/getSessionImage")
    fun getSessionChattingImageList(@Body param: GetSessionImageRequest): Observable<GetSessionImageResponse>

    /**
     * 搜索群成员
     * */
    @POST("/eiQuery/team/getSessionMemberList")
    fun getSessionMemberList(@Body param: GetSessionMemberRequest): Observable<GetSessionMemberResponse>


    /**
     * Each path starts with a slash, so Retrofit resolves it from the host root and drops any path
     * on the base URL.
     */
    @POST("/eiQuery/chat/getSessionChattingRecordList")
    fun getSessionChattingRecordList(@Body request: GetSessionChattingRecordRequest): Observable<GetSessionChattingRecordResponse>

    /**
     * Uses the same request and response types as the call above, but posts to a different service
     * path.
     */
    @POST("/ei-query-logic/readSpread/getVisionChattingRecordList")
    fun getVisionChattingRecordList(@Body request: GetSessionChattingRecordRequest): Observable<GetSessionChattingRecordResponse>


}
