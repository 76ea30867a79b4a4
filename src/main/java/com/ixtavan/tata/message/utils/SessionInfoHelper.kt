package com.ixtavan.tata.message.utils

import com.ixtavan.tata.common.data.RecentPersonBean
import com.ixtavan.tata.common.data.RecentType
import com.ixtavan.tata.common.enums.ServerSessionTypeEnum
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.data.repo.SessionApiRepository
import com.ixtavan.tata.message.data.vo.Session
import com.ixtavan.tata.message.data.vo.SessionListRequest
import com.netease.nim.uikit.api.NimUIKit

/**
 * 按会话取展示信息：单聊向服务端查人员信息（sessionInfo/list），群聊取本地群资料
 */
object SessionInfoHelper {
    private const val TAG = "SessionInfoHelper"

    interface DataCallBack {
        fun onFinish(sessionList: List<RecentPersonBean>)
    }

    @JvmStatic
    fun fetchSessionInfoFromServerBySession(sessions: List<Session>, callBack: DataCallBack) {
        val result = ArrayList<RecentPersonBean>()
        sessions.filter { it.sessionType == ServerSessionTypeEnum.Team.value }.forEach { session ->
            NimUIKit.getTeamProvider().getTeamById(session.sessionId)?.let { team ->
                result.add(RecentPersonBean(session.sessionId, team.name ?: "", team.icon ?: "", RecentType.Team, null, null))
            }
        }
        val imCodes = sessions.filter { it.sessionType == ServerSessionTypeEnum.P2P.value }.map { it.sessionId }
        if (imCodes.isEmpty()) {
            callBack.onFinish(result)
            return
        }
        SessionApiRepository.instance.getSessionList(SessionListRequest(imCodes))
            .ioToMain()
            .subscribe({ persons ->
                persons.forEach { person ->
                    result.add(RecentPersonBean(person.imCode, person.name, person.avatar, RecentType.P2P,
                        person.departmentPathName, person.displayNumber,
                        companyId = person.companyId, companyType = person.companyType,
                        companyShortName = person.companyShortName))
                }
                callBack.onFinish(result)
            }, {
                Blog.e(TAG, "fetchSessionInfoFromServerBySession failed:${it.message}")
                callBack.onFinish(result)
            })
    }
}
