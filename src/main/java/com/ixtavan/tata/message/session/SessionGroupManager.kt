/*
 * Gives shared access to the saved SessionGroup through one lazily created instance. Reads and
 * writes pass straight to the model.
 */
package com.ixtavan.tata.message.session

import com.ixtavan.tata.library.storage.BaseModelManager
import com.ixtavan.tata.message.data.vo.SessionGroup

class SessionGroupManager : BaseModelManager<SessionGroupModel>(SessionGroupModel::class.java) {

    var sessionGroup: SessionGroup
        get() {
            return model.sessionGroup
        }
        set(value) {
            // This assignment runs the model's setter, which saves. Changing fields inside the
            // returned group does not call it.
            model.sessionGroup = value
        }

    companion object {

        @JvmStatic
        val instance: SessionGroupManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SessionGroupManager()
        }

    }
}
