/*
 * Reads one value from the app's preferences DataStore for the React Native side and resolves the
 * promise with it. The caller's defaultValue decides which key type is used for the lookup and
 * what is returned when nothing is stored. The read runs on the IO coroutine scope, so invoke
 * returns before the promise settles.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.ixtavan.ei.common.config.AppConfig
import com.blankj.utilcode.util.GsonUtils
import com.facebook.react.bridge.Promise
import com.google.gson.reflect.TypeToken
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.ixratro.aigcstar.tata.utils.cast
import com.ixratro.aigcstar.tata.utils.getDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * RN端读取数据Action
 */
class ReadStringAction : TaTaMethodAction {

    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        val key: Any? = params["key"]
        // A missing key rejects at once through the 404 helper, and no coroutine is started.
        if (key == null) {
            fail404(promise, "key not found!")
            return
        }
        GlobalCoroutineScope.ioScope.launch {
            val stringKey = key.cast<String>()
            // The default is converted to its string form before any type check, and it stays null
            // when the caller sent none.
            val defaultValue = params["defaultValue"]?.toString().cast<Any?>()
            val gson = GsonUtils.getGson()
            // Picks a key type that matches the default. Map, List, unknown types and a null
            // default all use a string key, because those values are stored as text.
            val value = when (defaultValue) {
                is String -> { stringPreferencesKey(stringKey) }
                is Int -> { intPreferencesKey(stringKey) }
                is Boolean -> { booleanPreferencesKey(stringKey) }
                // Double值使用Float类型的键
                is Double -> { floatPreferencesKey(stringKey) }
                is Set<*> -> { stringSetPreferencesKey(stringKey) }
                is Map<*, *> -> { stringPreferencesKey(stringKey) }
                is List<*> -> { stringPreferencesKey(stringKey) }
                else -> { stringPreferencesKey(stringKey) }
            }
            // first() takes a single snapshot of the stored preferences and does not watch for
            // later changes.
            val preferences =
                AppConfig.application.getDataStore().data.first()
            // An unset key falls back to the default. For example, key "theme" with default
            // "light" and nothing stored resolves "light"; with no default it resolves null.
            val res: Any? = when (defaultValue) {
                is String -> { preferences[value.cast<Preferences.Key<String>>()] ?: defaultValue }
                is Int -> { preferences[value.cast<Preferences.Key<Int>>()] ?: defaultValue }
                is Boolean -> { preferences[value.cast<Preferences.Key<Boolean>>()] ?: defaultValue }
                is Double -> { preferences[value.cast<Preferences.Key<Double>>()] ?: defaultValue }
                is Set<*> -> { preferences[value.cast<Preferences.Key<Set<String>>>()] ?: defaultValue }
                is Map<*, *> -> {
                    // Map and List values are kept as JSON text and decoded with Gson. The default
                    // is used only when no text is stored.
                    val json = preferences[value.cast<Preferences.Key<String>>()]
                    if (json != null)
                        gson.fromJson(json, object : TypeToken<Map<Any, Any>>() {}.type)
                    else
                        defaultValue
                }
                is List<*> -> {
                    val json = preferences[value.cast<Preferences.Key<String>>()]
                    if (json != null)
                        gson.fromJson(json, object : TypeToken<List<Any>>() {}.type)
                    else
                        defaultValue
                }
                else -> { preferences[value.cast<Preferences.Key<String>>()] ?: defaultValue }
            }
            promise.resolve(res)
        }
    }

}
