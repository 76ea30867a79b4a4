/*
 * Defines the team-related backend calls as an interface with no behaviour of its own, so every
 * result depends on the implementation. Each method returns an RxJava Observable that the caller
 * subscribes to, and all but two take a single request value object. Results come in three shapes:
 * typed response data, a raw HttpResponse<Any> wrapper, or an untyped Any.
 */
package com.ixtavan.tata.common.data.repo

import com.ixtavan.tata.common.data.vo.ContactTeamGroupSearchDataItem
import com.ixtavan.tata.common.data.vo.GetOpenTeamRequest
import com.ixtavan.tata.common.data.vo.GetOpenTeamResponse
import com.ixtavan.tata.common.data.vo.GetTeamAttributeRequest
import com.ixtavan.tata.common.data.vo.GetTeamAttributeResponse
import com.ixtavan.tata.common.data.vo.GetTeamListByTypeRequest
import com.ixtavan.tata.common.data.vo.JoinOpenTeamRequest
import com.ixtavan.tata.common.data.vo.MyTeamResponse
import com.ixtavan.tata.common.data.vo.PullAllMemberTeamMsgRequest
import com.ixtavan.tata.common.data.vo.PullAllMemberTeamMsgResponse
import com.ixtavan.tata.common.data.vo.ReportAllMemberTeamMsgRequest
import com.ixtavan.tata.common.data.vo.ReportAllMemberTeamRevokeRequest
import com.ixtavan.tata.common.data.vo.SetTeamAttributeRequest
import com.ixtavan.tata.common.data.vo.TeamMaxMemberResponseData
import com.ixtavan.tata.common.data.vo.TeamMemberVisibleRequest
import com.ixtavan.tata.common.data.vo.TeamNumberVisibleRequest
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.MemberUpdateRequest
import com.ixtavan.tata.message.data.vo.ScanTeamQrcodeRequest
import com.ixtavan.tata.message.data.vo.ScanTeamQrcodeResponseData
import com.ixtavan.tata.message.data.vo.TeamQrcodeRequest
import com.ixtavan.tata.message.data.vo.TeamQrcodeResponseBean
import io.reactivex.Observable

interface ITeamApiRepository {
    /**
     * Takes no argument, as does getMyTeam; every other method takes exactly one request object.
     */
    fun getMaxTeamMemberNumber(): Observable<TeamMaxMemberResponseData>

    fun getMyTeam(): Observable<MyTeamResponse>

    fun getOpenTeam(request: GetOpenTeamRequest): Observable<GetOpenTeamResponse>

    fun getTeamAttribute(request: GetTeamAttributeRequest): Observable<GetTeamAttributeResponse>

    /**
     * Emits the bare list rather than a response wrapper type.
     */
    fun getTeamListByType(request: GetTeamListByTypeRequest): Observable<List<ContactTeamGroupSearchDataItem>>

    fun getTeamQrcode(request: TeamQrcodeRequest): Observable<TeamQrcodeResponseBean>

    /**
     * Returns the whole HttpResponse wrapper with an untyped body, so callers read the wrapper
     * themselves; reportAllMemberTeamMsg, reportAllMemberTeamRevoke and setTeamAttribute use the
     * same shape.
     */
    fun joinOpenTeam(request: JoinOpenTeamRequest): Observable<HttpResponse<Any>>

    /**
     * Shares its request and response types with scanTeamQrcode, so the two are interchangeable at
     * the type level.
     */
    fun joinTeamQrcode(request: ScanTeamQrcodeRequest): Observable<ScanTeamQrcodeResponseData>

    fun pullAllMemberTeamRecentMsg(request: PullAllMemberTeamMsgRequest): Observable<PullAllMemberTeamMsgResponse>

    fun reportAllMemberTeamMsg(request: ReportAllMemberTeamMsgRequest): Observable<HttpResponse<Any>>

    fun reportAllMemberTeamRevoke(request: ReportAllMemberTeamRevokeRequest): Observable<HttpResponse<Any>>

    fun scanTeamQrcode(request: ScanTeamQrcodeRequest): Observable<ScanTeamQrcodeResponseData>

    fun setTeamAttribute(request: SetTeamAttributeRequest): Observable<HttpResponse<Any>>

    /**
     * Emits Any, so subscribers get no typed result; setTeamNumberVisible and updateMemberInfo do
     * the same.
     */
    fun setTeamMemberVisible(request: TeamMemberVisibleRequest): Observable<Any>

    fun setTeamNumberVisible(request: TeamNumberVisibleRequest): Observable<Any>

    fun updateMemberInfo(request: MemberUpdateRequest): Observable<Any>
}
