/*
 * Holds the drafts keyed by string. Each assignment of draftHashMap calls save(), but in-place
 * changes do not.
 */
package com.ixtavan.tata.message.session

import com.ixtavan.tata.library.storage.BaseModel
import java.util.HashMap

class SessionModel : BaseModel() {
    var draftHashMap: HashMap<String, DraftMessageBean> = HashMap()
        get() {
            return field
        }
        set(value) {
            field = value
            save()
        }

}
