/*
 * Persisted debug-mode switch loaded from PreferencesStorage. Every assignment to enable calls
 * save immediately.
 */
package com.ixtavan.tata.library.utils

import com.ixtavan.tata.library.storage.BaseModel
import com.ixtavan.tata.library.storage.PreferencesStorage

class DoKitUtil : BaseModel() {

    /**
     * 调试模式开关，修改后会持久化保存
     */
    var enable = false
        set(value) {
            field = value
            // Saves right after each assignment, even when the value is unchanged.
            save()
        }

    companion object {

        @JvmStatic
        val instance: DoKitUtil by lazy {
            PreferencesStorage.INSTANCE.load(DoKitUtil::class.java)
        }
    }
}
