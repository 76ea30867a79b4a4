/*
 * Declares the contract for fetching team robots: the visible-range list, a keyword search and one
 * robot's details, each returned as an RxJava Observable of unwrapped model objects rather than
 * raw responses.
 */
package com.netease.nim.uikit.business.team.repo

import com.netease.nim.uikit.business.team.model.GetRobotInfoRequest
import com.netease.nim.uikit.business.team.model.SearchRobotRequest
import com.netease.nim.uikit.business.team.model.TeamRobotItem
import com.netease.nim.uikit.business.team.model.TeamRobotListItem

import io.reactivex.Observable

interface ITeamRobotApiRepository {
    /**
     * 获取群所见范围机器人列表
     */
    fun getAllVisibleRangeTeamRobot(): Observable<List<TeamRobotListItem>>

    /**
     * 搜索群机器人
     */
    fun searchTeamRobot(request: SearchRobotRequest): Observable<List<TeamRobotListItem>>

    /**
     * 获取群机器人详情
     */
    fun getRobotInfo(request: GetRobotInfoRequest): Observable<TeamRobotItem>
}
