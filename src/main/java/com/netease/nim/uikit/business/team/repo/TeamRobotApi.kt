/*
 * Retrofit service for the team-robot backend; each method POSTs to a relative path under the
 * backend base URL and emits the wrapped response types that the repository later unwraps.
 */
package com.netease.nim.uikit.business.team.repo

import com.netease.nim.uikit.business.team.model.GetRobotInfoRequest
import com.netease.nim.uikit.business.team.model.SearchRobotRequest
import com.netease.nim.uikit.business.team.model.TeamRobotListResponse
import com.netease.nim.uikit.business.team.model.TeamRobotResponse

import io.reactivex.Observable

import retrofit2.http.Body
import retrofit2.http.POST

interface TeamRobotApi {
    /**
     * 获取群所见范围机器人列表
     */
    @POST("ei-serve-management-logic/teamRobot/getAllVisibleRangeTeamRobot")
    fun getAllVisibleRangeTeamRobot(): Observable<TeamRobotListResponse>

    /**
     * 搜索群机器人
     */
    @POST("ei-serve-management-logic/teamRobot/searchTeamRobot")
    fun searchTeamRobot(@Body keyWord: SearchRobotRequest): Observable<TeamRobotListResponse>

    /**
     * 获取群机器人详情
     */
    @POST("ei-serve-management-logic/teamRobot/getTeamRobotInfo")
    fun getRobotInfo(@Body request: GetRobotInfoRequest): Observable<TeamRobotResponse>
}
