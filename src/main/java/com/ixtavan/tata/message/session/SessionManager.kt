/*
 * Gives shared access to the draft map in SessionModel through one lazily created instance.
 */
package com.ixtavan.tata.message.session

import com.ixtavan.tata.library.storage.BaseModelManager
import java.util.HashMap

class SessionManager : BaseModelManager<SessionModel>(SessionModel::class.java) {

    var draftHashMap: HashMap<String, DraftMessageBean>
        get() {
            return model.draftHashMap
        }
        set(value) {
            model.draftHashMap = value
        }

    /**
     * Changing the map in place does not save it. Assigning the same map back runs the model's
     * setter, which calls save().
     */
    fun saveDraftHashMap() {
        model.draftHashMap = draftHashMap
    }

    companion object {

        @JvmStatic
        val instance: SessionManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            SessionManager()
        }

    }
}
