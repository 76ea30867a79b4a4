/*
 * Base for managers that each hold one model object. The model is loaded lazily from an IStorage
 * the first time it is read. The preferences storage is the default unless a storage is passed to
 * the constructor.
 */
package com.ixtavan.tata.library.storage

import android.app.Application
import android.content.Context
import com.ixtavan.tata.library.config.AppConfig

/**
 * 模块管理基类
 *
 */
abstract class BaseModelManager<T : BaseModel> {

    val storage: IStorage
    /**
     * JvmName keeps this getter's JVM name from clashing with getModel() below. The load runs only
     * once, on first read, after the constructor has set modelClass.
     */
    @get:JvmName("model")
    protected val model: T by lazy {
        storage.load(modelClass)
    }

    protected fun getModel(): T = model
    protected val context: Context
        get() = AppConfig.getApplication()
    protected val application: Application
        get() = AppConfig.getApplication()

    private val modelClass: Class<T>

    fun initialize() {

    }

    /**
     * 使用默认存储器
     *
     * @param modeClass 子类模型的class
     */
    constructor(modeClass: Class<T>) {
        this.storage = PreferencesStorage.INSTANCE
        this.modelClass = modeClass
    }

    /**
     * 自定义模型对象
     *
     * @param modelClass 子类模型的class
     * @param storage   跟模型对应的存储器
     */
    constructor(modelClass: Class<T>, storage: IStorage) {
        this.storage = storage
        this.modelClass = modelClass
    }
}
