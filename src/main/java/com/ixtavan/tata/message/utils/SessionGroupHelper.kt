package com.ixtavan.tata.message.utils

import androidx.collection.ArrayMap
import com.ixtavan.tata.common.enums.ServerSessionTypeEnum
import com.ixtavan.tata.common.event.SessionGroupChangeEvent
import com.ixtavan.tata.common.view.SwitchButton
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.data.repo.SessionGroupApiRepository
import com.ixtavan.tata.message.data.vo.AddOrRemoveSessionRequest
import com.ixtavan.tata.message.data.vo.Session
import com.ixtavan.tata.message.data.vo.SessionGroup
import com.ixtavan.tata.message.data.vo.SessionGroupResponse
import com.ixtavan.tata.message.data.vo.SingleGroup
import com.ixtavan.tata.message.session.SessionGroupModel
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.RecentContact
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus

/**
 * 会话分组：保存服务端下发的分组（每个分组带着它的会话），判断会话在哪个分组，把会话移入/移出抽屉分组。
 */
object SessionGroupHelper {
    private const val TAG = "SessionGroupHelper"
    /** 没有重名分组，同 SessionGroupEditOrCreateActivity.CURRENT_GROUP_DEFAULT_ID */
    private const val NO_DUPLICATE_GROUP_ID = "-1"

    /** 分组id -> 该分组的未读消息数 */
    private var sessionGroupUnreadMsgMap: ArrayMap<String, Int> = ArrayMap()

    @JvmStatic
    fun getSessionGroup(): SessionGroup = SessionGroupModel.instance.sessionGroup

    @JvmStatic
    fun saveSessionGroupOnly(sessionGroup: SessionGroup) {
        SessionGroupModel.instance.sessionGroup = sessionGroup
    }

    @JvmStatic
    fun saveSessionGroupUnreadMsgMap(map: ArrayMap<String, Int>) {
        sessionGroupUnreadMsgMap = map
    }

    /**
     * 保存分组，并去掉未读表里已不存在的分组
     */
    @JvmStatic
    fun saveSessionGroup(sessionGroup: SessionGroup) {
        saveSessionGroupOnly(sessionGroup)
        val ids = sessionGroup.groupList.map { it.id }.toSet()
        sessionGroupUnreadMsgMap.keys.retainAll(ids)
    }

    @JvmStatic
    fun clear() {
        SessionGroupModel.instance.onClean()
    }

    private fun drawerGroup(): SingleGroup? =
        getSessionGroup().groupList.firstOrNull { it.groupType == SessionGroupResponse.SESSION_GROUP_TYPE_DRAWER }

    @JvmStatic
    fun isDrawerGroupSession(contactId: String?): Boolean =
        drawerGroup()?.sessionList?.any { it.sessionId == contactId } == true

    /**
     * 开关打开时把会话加入抽屉分组，关闭时移出；失败时开关复原
     */
    @JvmStatic
    fun operateSessionInDrawer(
        contactId: String,
        sessionType: SessionTypeEnum,
        switchButton: SwitchButton,
        disposable: CompositeDisposable
    ) {
        val drawer = drawerGroup()
        val add = switchButton.isChecked
        if (drawer == null) {
            Blog.e(TAG, "operateSessionInDrawer: no drawer group")
            switchButton.isChecked = !add
            return
        }
        val type = if (sessionType == SessionTypeEnum.Team) ServerSessionTypeEnum.Team.value else ServerSessionTypeEnum.P2P.value
        val request = AddOrRemoveSessionRequest(drawer.id, listOf(Session(contactId, type)))
        val repo = SessionGroupApiRepository.INSTANCE
        (if (add) repo.addSession(request) else repo.removeSession(request))
            .flatMap { repo.getSessionGroup() }
            .ioToMain()
            .subscribe({
                saveSessionGroup(it)
                EventBus.getDefault().post(SessionGroupChangeEvent(0))
            }, {
                Blog.e(TAG, "operateSessionInDrawer failed:${it.message}")
                switchButton.isChecked = !add
            }).addTo(disposable)
    }

    /**
     * 新建分组用的排序号：比现有分组的最大排序号大 1，保证新分组排在最后且不覆盖已有顺序
     */
    @JvmStatic
    fun getGroupMaxOrderNumber(): String {
        val max = getSessionGroup().groupList.mapNotNull { it.orderNumber.toIntOrNull() }.maxOrNull() ?: 0
        return (max + 1).toString()
    }

    /**
     * 返回同名的其他分组id；没有则返回 CURRENT_GROUP_DEFAULT_ID
     */
    @JvmStatic
    fun checkDuplicateGroupName(groupName: String, currentGroupId: String): String {
        return getSessionGroup().groupList.firstOrNull { it.name == groupName && it.id != currentGroupId }?.id
            ?: NO_DUPLICATE_GROUP_ID
    }

    /**
     * 待稍后处理分组只留下仍在最近会话里的会话
     */
    @JvmStatic
    fun fetchTodoSession(sessionGroup: SessionGroup, items: List<RecentContact>) {
        val recentIds = items.map { it.contactId }.toSet()
        sessionGroup.groupList.filter { it.groupType == SessionGroupResponse.SESSION_GROUP_TYPE_HANDLE_LATER }.forEach { group ->
            group.sessionList = group.sessionList?.filter { it.sessionId in recentIds }
        }
    }
}
