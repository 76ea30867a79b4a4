/*
 * App settings model whose setters store the new value and then call save() on every change.
 */
package com.ixtavan.tata.library.manager

import com.ixtavan.tata.library.storage.BaseModel

/**
 * @desc app 配置model
 */
class AppConfigModel : BaseModel() {

    var fontZoomLevel = 0
        set(value) {
            field = value
            save()
        }

    var wmUrl = ""
        set(value) {
            field = value
            save()
        }
}
