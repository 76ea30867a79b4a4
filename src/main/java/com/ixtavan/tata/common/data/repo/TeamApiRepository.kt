/*
 * Wraps the team endpoints of TeamApi behind ITeamApiRepository, passing each request object
 * straight to the service and returning an Observable. Every method composes ApiTransformer onto
 * the service call. The methods declared to return a payload type then map each emitted item to
 * its data field, while the rest return the transformed value as is, typed Observable<Any> or
 * HttpResponse<Any>. One lazily created instance is shared through the companion, and the service
 * object is itself created on first use. No method here subscribes, so the caller owns the
 * subscription.
 */
package com.ixtavan.tata.common.data.repo

import com.ixtavan.tata.common.data.api.TeamApi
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
import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.message.data.vo.MemberUpdateRequest
import com.ixtavan.tata.message.data.vo.ScanTeamQrcodeRequest
import com.ixtavan.tata.message.data.vo.ScanTeamQrcodeResponseData
import com.ixtavan.tata.message.data.vo.TeamQrcodeRequest
import com.ixtavan.tata.message.data.vo.TeamQrcodeResponseBean
import io.reactivex.Observable

class TeamApiRepository : ITeamApiRepository {

    companion object {
        /**
         * JvmName renames the Java getter to instance(); without it the generated getter would be
         * getInstance() and clash on the JVM with the function below. Kotlin's default
         * synchronized lazy builds the repository once, even if the first accesses happen
         * concurrently.
         */
        @get:JvmName("instance")
        val instance: ITeamApiRepository by lazy { TeamApiRepository() }

        /**
         * Static entry point for Java callers, returning the same object as instance.
         */
        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * BackendService is not asked for the service until the first request method runs. The created
     * object is then reused by every later call on this repository.
     */
    private val teamApi by lazy {
        BackendService.getInstance().createService(TeamApi::class.java)
    }

    /**
     * map replaces each item that ApiTransformer emits with its data field, so subscribers receive
     * TeamMaxMemberResponseData itself rather than the wrapper around it.
     */
    override fun getMaxTeamMemberNumber(): Observable<TeamMaxMemberResponseData> {
        return teamApi
            .getTeamMaxMember()
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun getTeamQrcode(request: TeamQrcodeRequest): Observable<TeamQrcodeResponseBean> {
        return teamApi
            .getTeamQrcode(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun scanTeamQrcode(request: ScanTeamQrcodeRequest): Observable<ScanTeamQrcodeResponseData> {
        return teamApi
            .scanTeamQrcode(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun joinTeamQrcode(request: ScanTeamQrcodeRequest): Observable<ScanTeamQrcodeResponseData> {
        return teamApi
            .joinTeamQrcode(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    /**
     * Unlike the getters, no map step follows, so subscribers get whatever ApiTransformer emits,
     * typed only as Any.
     */
    override fun updateMemberInfo(request: MemberUpdateRequest): Observable<Any> {
        return teamApi
            .updateMemberInfo(request)
            .compose(ApiTransformer())
    }

    override fun setTeamNumberVisible(request: TeamNumberVisibleRequest): Observable<Any> {
        return teamApi
            .setTeamNumberVisible(request)
            .compose(ApiTransformer())
    }

    override fun setTeamMemberVisible(request: TeamMemberVisibleRequest): Observable<Any> {
        return teamApi
            .setTeamMemberVisible(request)
            .compose(ApiTransformer())
    }

    override fun getTeamAttribute(request: GetTeamAttributeRequest): Observable<GetTeamAttributeResponse> {
        return teamApi
            .getTeamAttribute(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    /**
     * Returns the transformed HttpResponse itself rather than its data, so the caller reads any
     * result from the response wrapper.
     */
    override fun setTeamAttribute(request: SetTeamAttributeRequest): Observable<HttpResponse<Any>> {
        return teamApi
            .setTeamAttribute(request)
            .compose(ApiTransformer())
    }

    override fun getMyTeam(): Observable<MyTeamResponse> {
        return teamApi
            .getMyTeam()
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun getOpenTeam(request: GetOpenTeamRequest): Observable<GetOpenTeamResponse> {
        return teamApi
            .getOpenTeam(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun joinOpenTeam(request: JoinOpenTeamRequest): Observable<HttpResponse<Any>> {
        return teamApi
            .joinOpenTeam(request)
            .compose(ApiTransformer())
    }

    /**
     * The whole list arrives as one emitted item taken from data. An empty list is passed on as
     * is, since map does not inspect it.
     */
    override fun getTeamListByType(request: GetTeamListByTypeRequest): Observable<List<ContactTeamGroupSearchDataItem>> {
        return teamApi.getTeamListByType(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    override fun reportAllMemberTeamMsg(request: ReportAllMemberTeamMsgRequest): Observable<HttpResponse<Any>> {
        return teamApi
            .reportAllMemberTeamMsg(request)
            .compose(ApiTransformer())
    }

    override fun reportAllMemberTeamRevoke(request: ReportAllMemberTeamRevokeRequest): Observable<HttpResponse<Any>> {
        return teamApi
            .reportAllMemberTeamRevoke(request)
            .compose(ApiTransformer())
    }

    /**
     * This uses the same unwrap as the other getters: each emitted response becomes its data
     * value.
     */
    override fun pullAllMemberTeamRecentMsg(request: PullAllMemberTeamMsgRequest): Observable<PullAllMemberTeamMsgResponse> {
        return teamApi
            .pullAllMemberTeamRecentMsg(request)
            .compose(ApiTransformer())
            .map { it.data }
    }
}
