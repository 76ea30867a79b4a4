/*
 * Holds the backend base URL as a persisted model. It is loaded from PreferencesStorage on first
 * access to instance and defaults to the online read host.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.tata.library.storage.BaseModel
import com.ixtavan.tata.library.storage.PreferencesStorage
import com.ixtavan.ei.common.utils.XLog

class BackendEnv : BaseModel() {
    companion object {
        const val READ_BETA = "https://test-read.readapp.example"
        const val READ_TEST = READ_BETA
        const val READ_ONLINE = "https://read.readapp.example"
        const val LOG_ONLINE = "https://log.readapp.example/logan/upload.json"
        const val API_HOST_SUFFIX = "readapp.example"

        val instance: BackendEnv by lazy {
            PreferencesStorage.INSTANCE.load(BackendEnv::class.java)
        }
    }


    /**
     * Every assignment is logged and then passed to save().
     */
    var apiUrl: String = READ_ONLINE
        set(value) {
            field = value
            XLog.d("BackendEnv", "apiUrl : $field")
            save()
        }
}
