/*
 * Holds the common settings as fields whose setters call save() right after each assignment, so
 * every write is handed to BaseModel. zoomLevel starts at 3, and the other fields start empty,
 * false or zero.
 */
package com.ixtavan.tata.common.sp

import com.ixtavan.tata.library.storage.BaseModel

class CommonModel: BaseModel() {
    var fileTransferImCode: String = ""
        set(value) {
            field = value
            save()
        }

    var hasShowedAINoteGuide: Boolean = false
        set(value) {
            field = value
            save()
        }

    var zoomLevel: Int = 3
        set(value) {
            field = value
            save()
        }

    var drawerSessionTime: Long = 0
        set(value) {
            field = value
            save()
        }

    var needShowLoginSecurityWarning: Boolean = false
        set(value) {
            field = value
            save()
        }
}
