/*
 * Reads one integer from the app's preferences DataStore on behalf of a React Native bridge call
 * and resolves the promise with it. A missing key fails the promise at once. Otherwise the lookup
 * runs on an IO coroutine and falls back to a default taken from the params.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import androidx.datastore.preferences.core.intPreferencesKey
import com.ixtavan.ei.common.config.AppConfig
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.ixratro.aigcstar.tata.utils.cast
import com.ixratro.aigcstar.tata.utils.dataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * desc   : 读int
 */
class ReadIntAction : TaTaMethodAction {

    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        val key = params["key"]

        if (key == null) {
            fail404(promise, "key not found!")
            return
        }

        GlobalCoroutineScope.ioScope.launch {
            var defaultValue = 0
            params["defaultValue"]?.apply {
                when (this) {
                    is String -> {
                        // A non-numeric string falls back to 0, so "12" gives 12 and "abc" gives
                        // 0.
                        defaultValue = this.toIntOrNull() ?: 0
                    }
                    is Number -> {
                        // Fractions are truncated, so 3.9 becomes 3.
                        defaultValue = this.toInt()
                    }
                    else -> {}
                }
            }
            val dataKey = intPreferencesKey(key.cast())
            // first() reads a single snapshot of the current preferences, and an absent key yields
            // the default.
            val value = AppConfig.application.dataStore.data.first()[dataKey] ?: defaultValue
            promise.resolve(value)

        }
    }
}
