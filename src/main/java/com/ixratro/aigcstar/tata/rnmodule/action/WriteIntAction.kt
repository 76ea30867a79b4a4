package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.ixratro.aigcstar.tata.utils.saveToDataStore
import kotlinx.coroutines.launch

/**
 * rn写持久化（int）
 */
class WriteIntAction : TaTaMethodAction {
    /**
     * Each key is stored as an int on the IO scope, and the promise resolves once with a map of
     * the stored values.
     */
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        GlobalCoroutineScope.ioScope.launch {
            val res = mutableMapOf<String, Any>()
            params.forEach {
                // Numbers are truncated, so 3.9 becomes 3. A string that is not an integer, like
                // "3.9", and any other type become -1.
                val v = when (val value = it.value) {
                    is String -> value.toIntOrNull() ?: -1
                    is Number -> value.toInt()
                    else -> -1
                }
                saveToDataStore(it.key, v)
                res[it.key] = v
            }
            success(promise, res)
        }
    }
}
