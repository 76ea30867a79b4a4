/*
 * Skin model whose default flag is the anniversary theme string; only replacing skinData calls
 * save(), changing its flag in place does not.
 */
package com.ixtavan.tata.library.manager.skin

import com.ixtavan.tata.library.R
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.storage.BaseModel

/**
 * 皮肤
 */
class SkinModel : BaseModel() {

    var skinData = SkinData(AppConfig.application.resources.getString(R.string.library_theme_anniversary))
        set(value) {
            field = value
            save()
        }
}
