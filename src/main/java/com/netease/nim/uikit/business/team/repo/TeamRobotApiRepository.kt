/*
 * Implements the robot repository on top of the Retrofit service: every call goes through
 * ApiTransformer and then maps the response to its data field, so callers receive model objects,
 * not response wrappers. A single lazily created instance is shared through the companion.
 */
package com.netease.nim.uikit.business.team.repo

import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.library.http.BackendService
import com.netease.nim.uikit.business.team.model.GetRobotInfoRequest
import com.netease.nim.uikit.business.team.model.SearchRobotRequest
import com.netease.nim.uikit.business.team.model.TeamRobotItem
import com.netease.nim.uikit.business.team.model.TeamRobotListItem

import io.reactivex.Observable

class TeamRobotApiRepository : ITeamRobotApiRepository {

    companion object {
        /**
         * Renames the JVM getter so it does not clash with the explicit getInstance() below, which
         * would otherwise have the same JVM signature.
         */
        @get:JvmName("instance")
        val instance by lazy { TeamRobotApiRepository() }

        fun getInstance(): ITeamRobotApiRepository = instance
    }

    /**
     * The service is created from BackendService on first use, not when the repository is
     * constructed.
     */
    private val teamRobotApi by lazy { BackendService.getInstance().createService(TeamRobotApi::class.java) }

    /**
     * 获取群所见范围机器人列表
     */
    override fun getAllVisibleRangeTeamRobot(): Observable<List<TeamRobotListItem>> {
        return teamRobotApi
            .getAllVisibleRangeTeamRobot()
            .compose(ApiTransformer())
            .map { it.data }
    }

    /**
     * 搜索群机器人
     */
    override fun searchTeamRobot(request: SearchRobotRequest): Observable<List<TeamRobotListItem>> {
        return teamRobotApi
            .searchTeamRobot(request)
            .compose(ApiTransformer())
            .map { it.data }
    }

    /**
     * 获取群机器人详情
     */
    override fun getRobotInfo(request: GetRobotInfoRequest): Observable<TeamRobotItem> {
        return teamRobotApi
            .getRobotInfo(request)
            .compose(ApiTransformer())
            .map { it.data }
    }
}
