/*
 * Saves each key of a React Native call as a string on the IO scope, then resolves the promise
 * with a map of what was saved.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.GlobalCoroutineScope
import com.ixratro.aigcstar.tata.utils.saveToDataStore
import kotlinx.coroutines.launch

/**
 * rn写持久化（String）
 */
class WriteStringAction : TaTaMethodAction {
    override fun invoke(params: Map<String, Any?>, promise: Promise, activity: Activity?) {
        GlobalCoroutineScope.ioScope.launch {
            val res = mutableMapOf<String, Any?>()
            params.forEach {
                // A null value stays null instead of becoming the text "null", and the reply map
                // below converts the same way.
                val v = it.value?.toString()
                saveToDataStore(it.key, v)
                res[it.key] = it.value?.toString()
            }
            success(promise, res)
        }
    }
}
