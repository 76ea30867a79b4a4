/*
 * Keeps the current SessionGroup as a stored model. The companion instance is loaded once from
 * PreferencesStorage on first use.
 */
package com.ixtavan.tata.message.session

import androidx.collection.ArrayMap
import com.ixtavan.tata.library.storage.BaseModel
import com.ixtavan.tata.library.storage.PreferencesStorage
import com.ixtavan.tata.message.data.vo.SessionGroup
import com.ixtavan.tata.message.utils.SessionGroupHelper

class SessionGroupModel : BaseModel() {

    var sessionGroup: SessionGroup = SessionGroup()
        set(value) {
            // The new group is stored before save() runs, so the saved state includes it.
            field = value
            save()
        }

    /**
     * 重置会话分组，并清空已保存的分组及其未读消息
     */
    override fun onClean() {
        sessionGroup = SessionGroup()
        // The assignment above has already saved the model. These two calls also reset the group
        // and unread map kept through SessionGroupHelper.
        SessionGroupHelper.saveSessionGroupOnly(sessionGroup)
        SessionGroupHelper.saveSessionGroupUnreadMsgMap(ArrayMap())
    }

    companion object {

        @JvmStatic
        val instance: SessionGroupModel by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            PreferencesStorage.INSTANCE.load(SessionGroupModel::class.java)
        }

    }
}
