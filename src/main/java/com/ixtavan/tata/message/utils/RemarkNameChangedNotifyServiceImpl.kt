/*
 * Reacts to a changed remark name by telling the NIM UI kit's user-info observers that this one
 * account changed and its team-member observers that member data was updated.
 */
package com.ixtavan.tata.message.utils

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context

import com.ixtavan.tata.common.provider.RemarkNameChangedNotifyService
import com.netease.nim.uikit.impl.NimUIKitImpl

/**
 * 当修改备注名称时，主动调用此方法来通知 NimUIKit ，更新相关内容
 */
@Route(path = "/message/remark_name_changed")
class RemarkNameChangedNotifyServiceImpl : RemarkNameChangedNotifyService {
    override fun remarkNameChanged(imCode: String) {
        val imCodeList = arrayListOf<String>().apply { add(imCode) }
        NimUIKitImpl.getUserInfoObservable().notifyUserInfoChanged(imCodeList)
        // An empty list is passed, so no particular member is named in this team update.
        NimUIKitImpl.getTeamChangedObservable().notifyTeamMemberDataUpdate(ArrayList())
    }

    override fun init(context: Context?) {

    }
}
