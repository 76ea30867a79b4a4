/*
 * Declares the team calls the client makes over Retrofit. These cover opening and listing teams,
 * creating and scanning join QR codes, reading and setting team and member attributes, joining by
 * link or QR code, and reading the member limit. They also cover fetching big-team message history
 * and reporting a message after it is sent or withdrawn. Each method returns an RxJava Observable,
 * so its POST happens only on subscription, and calls that return HttpResponse<Any> expose only
 * the response envelope. getMyTeam and getTeamMaxMember post with no body.
 */
package com.ixtavan.tata.common.data.api

import com.ixtavan.tata.common.data.vo.GetOpenTeamRequest
import com.ixtavan.tata.common.data.vo.GetOpenTeamResponse
import com.ixtavan.tata.common.data.vo.GetTeamAttributeRequest
import com.ixtavan.tata.common.data.vo.GetTeamAttributeResponse
import com.ixtavan.tata.common.data.vo.GetTeamListByTypeRequest
import com.ixtavan.tata.common.data.vo.GetTeamListByTypeResponse
import com.ixtavan.tata.common.data.vo.JoinOpenTeamRequest
import com.ixtavan.tata.common.data.vo.MyTeamResponse
import com.ixtavan.tata.common.data.vo.PullAllMemberTeamMsgRequest
import com.ixtavan.tata.common.data.vo.PullAllMemberTeamMsgResponse
import com.ixtavan.tata.common.data.vo.ReportAllMemberTeamMsgRequest
import com.ixtavan.tata.common.data.vo.ReportAllMemberTeamRevokeRequest
import com.ixtavan.tata.common.data.vo.SetTeamAttributeRequest
import com.ixtavan.tata.common.data.vo.TeamMaxMemberResponse
import com.ixtavan.tata.common.data.vo.TeamMemberVisibleRequest
import com.ixtavan.tata.common.data.vo.TeamNumberVisibleRequest
import com.ixtavan.tata.common.http.HttpResponse
import com.ixtavan.tata.message.data.vo.MemberUpdateRequest
import com.ixtavan.tata.message.data.vo.ScanTeamQrcodeRequest
import com.ixtavan.tata.message.data.vo.ScanTeamQrcodeResponse
import com.ixtavan.tata.message.data.vo.TeamQrcodeRequest
import com.ixtavan.tata.message.data.vo.TeamQrcodeResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * setTeamMemberVisible and setTeamNumberVisible post to the same path and differ only in their
 * body type, so the server can tell them apart only by the fields sent. scanTeamQrcode and
 * joinTeamQrcode take the same ScanTeamQrcodeRequest and return the same ScanTeamQrcodeResponse,
 * but post to different paths. Paths with a leading slash resolve from the host root, and those
 * without resolve against the base URL's path. getTeamListByType is the only one under the eiQuery
 * prefix rather than ei-im-logic.
 */
interface TeamApi {

    /**
     * 获取打开团队的链接
     */
    @POST("ei-im-logic/m/team/getOpenTeam")
    fun getOpenTeam(@Body request: GetOpenTeamRequest): Observable<GetOpenTeamResponse>

    /**
     * 根据Type获取团队列表
     */
    @POST("eiQuery/team/getTeamListByType")
    fun getTeamListByType(@Body request: GetTeamListByTypeRequest): Observable<GetTeamListByTypeResponse>

    /**
     * 新版团队列表
     */
    @POST("ei-im-logic/m/team/getMyTeam")
    fun getMyTeam(): Observable<MyTeamResponse>

    /**
     * 获取团队二维码
     */
    @POST("ei-im-logic/m/team/createTeamQrcode")
    fun getTeamQrcode(@Body request: TeamQrcodeRequest): Observable<TeamQrcodeResponse>

    /**
     * 扫描团队二维码
     */
    @POST("ei-im-logic/m/team/scanTeamQrcode")
    fun scanTeamQrcode(@Body request: ScanTeamQrcodeRequest): Observable<ScanTeamQrcodeResponse>

    /**
     * 设置群成员属性
     */
    @POST("ei-im-logic/m/team/setTeamMemberVisible")
    fun setTeamMemberVisible(@Body request: TeamMemberVisibleRequest): Observable<HttpResponse<Any>>

    /**
     * 设置团队属性
     */
    @POST("ei-im-logic/m/team/setTeamAttribute")
    fun setTeamAttribute(@Body request: SetTeamAttributeRequest): Observable<HttpResponse<Any>>

    /**
     * 获取团队属性
     */
    @POST("ei-im-logic/m/team/getTeamAttribute")
    fun getTeamAttribute(@Body request: GetTeamAttributeRequest): Observable<GetTeamAttributeResponse>

    /**
     * 群成员展示数量设置(仅自己可见)
     */
    @POST("ei-im-logic/m/team/setTeamMemberVisible")
    fun setTeamNumberVisible(@Body request: TeamNumberVisibleRequest): Observable<HttpResponse<Any>>

    /**
     * 通过连接加入群聊
     */
    @POST("/ei-im-logic/m/team/joinOpenTeam")
    fun joinOpenTeam(@Body request: JoinOpenTeamRequest): Observable<HttpResponse<Any>>

    /**
     * 通过扫描二维码加入群聊
     */
    @POST("/ei-im-logic/m/team/joinTeam")
    fun joinTeamQrcode(@Body request: ScanTeamQrcodeRequest): Observable<ScanTeamQrcodeResponse>

    /**
     * 获取团队人数上限
     */
    @POST("/ei-im-logic/m/team/limitPeopleNumber")
    fun getTeamMaxMember(): Observable<TeamMaxMemberResponse>

    /**
     * 拉取大群聊天记录
     */
    @POST("/ei-im-logic/m/bigTeam/getHistory")
    fun pullAllMemberTeamRecentMsg(@Body request: PullAllMemberTeamMsgRequest): Observable<PullAllMemberTeamMsgResponse>

    /**
     * 上报大群消息至服务端
     */
    @POST("/ei-im-logic/m/bigTeam/afterMessageSend")
    fun reportAllMemberTeamMsg(@Body request: ReportAllMemberTeamMsgRequest): Observable<HttpResponse<Any>>

    /**
     * 上报大群消息撤回至服务端
     */
    @POST("/ei-im-logic/m/bigTeam/afterMessageWithdraw")
    fun reportAllMemberTeamRevoke(@Body request: ReportAllMemberTeamRevokeRequest): Observable<HttpResponse<Any>>

    /**
     * 修改群成员信息
     */
    @POST("ei-im-logic/m/team/updateMemberInfo")
    fun updateMemberInfo(@Body request: MemberUpdateRequest): Observable<HttpResponse<Any>>
}
