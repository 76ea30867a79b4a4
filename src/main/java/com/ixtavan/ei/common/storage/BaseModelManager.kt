/*
 * Base class for managers that each own one stored model of type T. The model is loaded from the
 * given storage, or the shared preferences storage by default, on first access and then cached.
 */
package com.ixtavan.ei.common.storage

import android.app.Application
import android.content.Context
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.tata.library.storage.BaseModel
import com.ixtavan.tata.library.storage.IStorage
import com.ixtavan.tata.library.storage.PreferencesStorage

/**
 * 数据模块管理基类
 *
 */
abstract class BaseModelManager<T : BaseModel> @JvmOverloads constructor(
    private val modelClass: Class<T>,
    private val storage: IStorage = PreferencesStorage.INSTANCE
) {
    /**
     * Naming the getter model avoids a JVM signature clash with getModel().
     */
    @get:JvmName("model")
    protected val model by lazy { storage.load(modelClass) }

    protected fun getModel(): T = model

    protected val context: Context
        get() = AppConfig.application

    protected val application: Application
        get() = AppConfig.application

    fun initialize() {}
}
