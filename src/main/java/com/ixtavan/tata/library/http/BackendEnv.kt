package com.ixtavan.tata.library.http

import com.ixtavan.tata.library.storage.BaseModel
import com.ixtavan.tata.library.storage.PreferencesStorage

/**
 * The chosen backend environment, kept in PreferencesStorage (the same model as ei's BackendEnv,
 * with the environment chosen by name).
 */
class BackendEnv : BaseModel() {
    companion object {
        @get:JvmName("instance")
        val instance: BackendEnv by lazy {
            PreferencesStorage.INSTANCE.load(BackendEnv::class.java)
        }

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Every assignment is saved. A BackendService that is already built keeps the base URL it read
     * at construction.
     */
    var envString: String = ENV_HOST.URL_HOST_PROD.name
        set(value) {
            field = value
            save()
        }

    val HOST: ENV_HOST
        get() = ENV_HOST.values().firstOrNull { it.name == envString } ?: ENV_HOST.URL_HOST_PROD

    val hOST: ENV_HOST
        @JvmName("hOST") get() = HOST
}
