/*
 * Keeps a string-keyed map of PointChanged entries and saves the model each time the whole map is
 * reassigned, but not when it is edited in place.
 */
package com.ixtavan.tata.message.session

import com.ixtavan.tata.library.storage.BaseModel

class BaseCustomModel : BaseModel() {

    var baseCustomMap: HashMap<String, PointChanged> = HashMap()
        set(value) {
            field = value
            save()
        }
}
