/*
 * A load of a key looks in the in-memory cache first, then at the JSON in the file, then makes a
 * new instance from the no-argument constructor. It attaches the model to this storage and key, so
 * the model's own save() writes back here. save and clear change the cache and the file together;
 * writes go out with apply, so they reach disk after the call returns.
 */
package com.ixtavan.tata.library.storage

import android.content.Context
import com.google.gson.Gson
import com.ixtavan.tata.library.config.AppConfig

/**
 * Keeps each model as JSON in one SharedPreferences file, under the model's class name (or the
 * key given). A loaded model is cached, so every load of one key returns the same instance.
 */
class PreferencesStorage(private val name: String) : IStorage {

    companion object {
        @JvmField
        val INSTANCE = PreferencesStorage("preferences_storage")

        private val storages = HashMap<String, PreferencesStorage>()

        /**
         * INSTANCE isn't in this map, so getInstance with its file name gives a second object with
         * its own cache.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(name: String): PreferencesStorage = storages.getOrPut(name) { PreferencesStorage(name) }
    }

    private val gson = Gson()
    private val cache = HashMap<String, BaseModel>()

    private val sp
        get() = AppConfig.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun <T : BaseModel> load(modelClass: Class<T>): T = load(modelClass, modelClass.name)

    @Synchronized
    override fun <T : BaseModel> load(modelClass: Class<T>, keyName: String): T {
        // A cached model of another class under this key is passed over and replaced.
        cache[keyName]?.let { if (modelClass.isInstance(it)) return modelClass.cast(it)!! }
        val json = sp.getString(keyName, null)
        val model = (if (json != null) gson.fromJson(json, modelClass) else null)
            ?: modelClass.getDeclaredConstructor().newInstance()
        model.attach(this, keyName)
        cache[keyName] = model
        return model
    }

    /**
     * Copies every non-static field, from the class up to but not including BaseModel, from a
     * freshly parsed copy into the given object. With no stored JSON the object is left as it was
     * and unattached, and the cache isn't updated.
     */
    override fun <T : BaseModel> load(model: T) {
        val json = sp.getString(model.javaClass.name, null) ?: return
        val loaded = gson.fromJson(json, model.javaClass)
        var c: Class<*>? = model.javaClass
        while (c != null && c != BaseModel::class.java) {
            c.declaredFields.filter { !java.lang.reflect.Modifier.isStatic(it.modifiers) }.forEach {
                it.isAccessible = true
                it.set(model, it.get(loaded))
            }
            c = c.superclass
        }
        model.attach(this, model.javaClass.name)
    }

    override fun <T : BaseModel> save(model: T) = save(model, model.javaClass.name)

    @Synchronized
    override fun <T : BaseModel> save(model: T, keyName: String) {
        cache[keyName] = model
        sp.edit().putString(keyName, gson.toJson(model)).apply()
    }

    override fun <T : BaseModel> exists(modelClass: Class<T>): Boolean = sp.contains(modelClass.name)

    @Synchronized
    override fun <T : BaseModel> clear(model: Class<T>) {
        // onClean runs only for a model in the cache, and only the class-name key is removed.
        cache.remove(model.name)?.onClean()
        sp.edit().remove(model.name).apply()
    }
}
