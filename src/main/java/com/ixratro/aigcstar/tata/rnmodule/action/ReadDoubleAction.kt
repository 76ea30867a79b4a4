/*
 * Reads one numeric value from the app's preferences DataStore for a React Native bridge call and
 * settles the given promise with it. The key is checked on the calling thread, then the read runs
 * in a coroutine on the IO scope. The default is turned into a Double, a Double preference key is
 * built, and the first DataStore snapshot is mapped to the stored value or the default before
 * resolving.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import com.ixtavan.ei.common.config.AppConfig
import com.blankj.utilcode.util.GsonUtils
import com.facebook.react.bridge.Promise
import com.google.gson.reflect.TypeToken
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.ixratro.aigcstar.tata.utils.cast
import com.ixratro.aigcstar.tata.utils.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ReadDoubleAction : TaTaMethodAction {

    override fun invoke(
        params: Map<String, Any?>,
        promise: Promise,
        activity: Activity?
    ) {
        // A missing or null "key" entry returns right after calling promise.fail404, so no
        // coroutine is launched.
        val readKey = params["key"] ?: return promise.fail404("key not found!")
        // invoke returns before the read completes, and the promise is settled later from inside
        // this coroutine.
        GlobalCoroutineScope.ioScope.launch {
            // Absent or non-numeric-typed values and strings that are not a number become 0.0,
            // strings are parsed ("1.5" -> 1.5) and numbers widened (2 -> 2.0).
            val defaultValue = params["defaultValue"]?.let {
                when (it) {
                    is String -> it.toDoubleOrNull() ?: 0.0
                    is Number -> it.toDouble()
                    else -> 0.0
                }
            } ?: 0.0
            // Typing t as Any makes the checks below dispatch on its runtime type, and since
            // defaultValue is a Double, the Double branches are the ones taken.
            val t: Any = defaultValue
            val key = readKey.cast<String>()
            val gson = GsonUtils.getGson()
            // Doubles have no dedicated branch here and fall back to a double key, as they are saved
            val preferenceKey = when (t) {
                is String -> stringPreferencesKey(key)
                is Int -> intPreferencesKey(key)
                is Boolean -> booleanPreferencesKey(key)
                else -> doublePreferencesKey(key)
            }
            // Each snapshot maps to the stored value or the default, e.g. nothing stored and
            // defaultValue "1.5" yields 1.5.
            val flow = AppConfig.application.dataStore.data.map { preferences ->
                when (t) {
                    is String -> preferences[preferenceKey.cast<Preferences.Key<String>>()] ?: t
                    is Int -> preferences[preferenceKey.cast<Preferences.Key<Int>>()] ?: t
                    is Boolean -> preferences[preferenceKey.cast<Preferences.Key<Boolean>>()] ?: t
                    is Double -> preferences[preferenceKey.cast<Preferences.Key<Double>>()] ?: t
                    is Set<*> -> preferences[preferenceKey.cast<Preferences.Key<Set<String>>>()] ?: t.cast<Set<String>>()
                    is Map<*, *> -> preferences[preferenceKey.cast<Preferences.Key<String>>()]?.let {
                        gson.fromJson<Map<Any, Any>>(it, object : TypeToken<Map<Any, Any>>() {}.type)
                    } ?: t
                    is List<*> -> preferences[preferenceKey.cast<Preferences.Key<String>>()]?.let {
                        val listType = object : TypeToken<List<Any>>() {}.type
                        val list: List<Any> = gson.fromJson(it, listType)
                        list
                    } ?: t
                    else -> preferences[preferenceKey.cast<Preferences.Key<String>>()] ?: t
                }
            }
            // first() suspends until one snapshot is read and then stops collecting, so this is a
            // single read rather than a subscription.
            val result = flow.first()
            promise.resolve(result)
        }
    }
}
