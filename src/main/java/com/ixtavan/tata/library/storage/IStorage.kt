/*
 * Declares how BaseModel objects are loaded, saved (optionally under a key name), checked for
 * existence and cleared by class.
 */
package com.ixtavan.tata.library.storage

/**
 * 数据存储管理
 */
interface IStorage {

    fun <T : BaseModel> load(modelClass: Class<T>): T

    fun <T : BaseModel> load(modelClass: Class<T>, keyName: String): T

    fun <T : BaseModel> load(model: T)

    fun <T : BaseModel> save(model: T)

    fun <T : BaseModel> save(model: T, keyName: String)

    fun <T : BaseModel> exists(modelClass: Class<T>): Boolean

    fun <T : BaseModel> clear(model: Class<T>)
}
