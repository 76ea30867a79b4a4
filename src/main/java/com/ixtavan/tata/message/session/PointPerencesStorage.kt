package com.ixtavan.tata.message.session

import com.ixtavan.tata.library.storage.BaseModel
import com.ixtavan.tata.library.storage.IStorage
import com.ixtavan.tata.library.storage.PreferencesStorage

/**
 * 群标记点的存储：每个群一份，模型存在 "类名_群id" 下；先用 setCustomKeyFlag 选群
 */
class PointPerencesStorage private constructor() : IStorage {
    companion object {
        @JvmField
        val INSTANCE = PointPerencesStorage()
    }

    private val storage = PreferencesStorage.getInstance("point_preferences_storage")

    private var customKeyFlag = ""

    fun setCustomKeyFlag(flag: String) {
        customKeyFlag = flag
    }

    private fun key(modelClass: Class<*>) = modelClass.name + "_" + customKeyFlag

    override fun <T : BaseModel> load(modelClass: Class<T>): T = storage.load(modelClass, key(modelClass))

    override fun <T : BaseModel> load(modelClass: Class<T>, keyName: String): T = storage.load(modelClass, keyName)

    override fun <T : BaseModel> load(model: T) = storage.load(model)

    override fun <T : BaseModel> save(model: T) = storage.save(model, key(model.javaClass))

    override fun <T : BaseModel> save(model: T, keyName: String) = storage.save(model, keyName)

    override fun <T : BaseModel> exists(modelClass: Class<T>): Boolean = storage.exists(modelClass)

    override fun <T : BaseModel> clear(model: Class<T>) = storage.clear(model)
}
