/*
 * Stores and reads single values in the application's Preferences DataStore under a string name.
 * Both functions choose the Preferences key kind from the runtime type of a value (the value being
 * saved, or the default being read), so reads should pass a default of the same kind that was
 * saved. Maps and lists are kept as Gson JSON strings and parsed back on read.
 */
package com.ixratro.aigcstar.tata.utils

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import com.ixtavan.ei.common.config.AppConfig
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * @param key         储存的key
 * @param value       具体的value
 */
suspend fun <T> saveToDataStore(
    key: String, value: T
) {
    val gson = GsonUtils.getGson()
    // Null or unmatched types fall to a string key, but the edit below has no branch for them, so
    // nothing is written.
    val dataStoreKey = when (value) {
        is String -> stringPreferencesKey(key)
        is Int -> intPreferencesKey(key)
        is Boolean -> booleanPreferencesKey(key)
        is Double -> doublePreferencesKey(key)
        is Set<*> -> stringSetPreferencesKey(key)
        is Map<*, *> -> stringPreferencesKey(key)   // Map 序列化存储
        is List<*> -> stringPreferencesKey(key)   // List 序列化存储
        else -> stringPreferencesKey(key)
    }

    // Each branch repeats the type test used to build the key, so the casts pair matching key and
    // value kinds. A Set is stored as Set<String> unchecked.
    AppConfig.application.dataStore.edit { preferences ->
        when (value) {
            is String -> preferences[dataStoreKey as Preferences.Key<String>] = value
            is Int -> preferences[dataStoreKey as Preferences.Key<Int>] = value
            is Boolean -> preferences[dataStoreKey as Preferences.Key<Boolean>] = value
            is Double -> preferences[dataStoreKey as Preferences.Key<Double>] = value
            is Set<*> -> preferences[dataStoreKey as Preferences.Key<Set<String>>] = value as Set<String>
            is Map<*, *> -> preferences[dataStoreKey as Preferences.Key<String>] = gson.toJson(value)
            is List<*> -> preferences[dataStoreKey as Preferences.Key<String>] = gson.toJson(value)
        }
    }
}

/**
 * Returns the stored value for key, or defaultValue when no entry exists.
 */
suspend inline fun <reified T> readFromDataStore(
    key: String,
    defaultValue: T
): T {
    val gson = GsonUtils.getGson()
    // Mirrors the key choice in saveToDataStore, so a name is read with the kind it was written
    // with.
    val dataStoreKey = when (defaultValue) {
        is String -> stringPreferencesKey(key)
        is Int -> intPreferencesKey(key)
        is Boolean -> booleanPreferencesKey(key)
        is Double -> doublePreferencesKey(key)
        is Set<*> -> stringSetPreferencesKey(key)
        is Map<*, *> -> stringPreferencesKey(key)
        is List<*> -> stringPreferencesKey(key)
        else -> stringPreferencesKey(key)
    }

    // first() takes the current snapshot and stops collecting, so this returns once rather than
    // following later changes.
    return AppConfig.application.dataStore.data.map { preferences ->
        when (defaultValue) {
            is String -> preferences[dataStoreKey as Preferences.Key<String>] ?: defaultValue
            is Int -> preferences[dataStoreKey as Preferences.Key<Int>] ?: defaultValue
            is Boolean -> preferences[dataStoreKey as Preferences.Key<Boolean>] ?: defaultValue
            is Double -> preferences[dataStoreKey as Preferences.Key<Double>] ?: defaultValue
            is Set<*> -> preferences[dataStoreKey as Preferences.Key<Set<String>>] ?: defaultValue
            is Map<*, *> -> {
                val jsonStr = preferences[dataStoreKey as Preferences.Key<String>]
                // With no entry, defaultValue itself is returned without parsing.
                if (jsonStr == null) defaultValue
                else gson.fromJson<Map<*, *>>(
                    jsonStr,
                    object : TypeToken<Map<Any, Any>>() {}.type
                )
            }

            is List<*> -> {
                val jsonStr = preferences[dataStoreKey as Preferences.Key<String>]
                // Example: saving listOf("a","b") stored the string ["a","b"], which Gson parses
                // back here into a two-element list.
                if (jsonStr == null) defaultValue
                else gson.fromJson<List<*>>(
                    jsonStr,
                    object : TypeToken<List<Any>>() {}.type
                )
            }
            else -> preferences[dataStoreKey as Preferences.Key<String>] ?: defaultValue
        } as T
    }.first()
}
