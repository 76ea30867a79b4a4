package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.ixratro.aigcstar.tata.utils.saveToDataStore
import kotlinx.coroutines.launch

/**
 * rn写持久化（double）
 */
class WriteDoubleAction : TaTaMethodAction {
    /**
     * Each key is converted and stored on the IO scope, and the promise resolves once with a map
     * of every key and the double actually stored.
     */
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        GlobalCoroutineScope.ioScope.launch {
            val res = mutableMapOf<String, Any>()
            params.forEach {
                // Values that are neither strings nor numbers, and strings that do not parse
                // as a number, are stored as -1.0.
                val v = when (val value = it.value) {
                    is String -> value.toDoubleOrNull() ?: -1.0
                    is Number -> value.toDouble()
                    else -> -1.0
                }
                saveToDataStore(it.key, v)
                res[it.key] = v
            }
            success(promise, res)
        }
    }
}
