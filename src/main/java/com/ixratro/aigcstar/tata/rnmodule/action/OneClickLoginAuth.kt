/*
 * Starts ShanYanUtils' login authorization and, when its callback delivers a JSON string, resolves
 * the promise with that object as a WritableMap or rejects it.
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.ixtavan.ei.common.shanyan.ShanYanUtils
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.toWritableMap
import org.json.JSONObject

class OneClickLoginAuth : TaTaMethodAction {
    override operator fun invoke(
        params: Map<String, Any?>,
        promise: Promise,
        activity: Activity?
    ) {
        ShanYanUtils.loginAuth { _, result ->
            try {
                val jo = JSONObject(result)
                val error = jo.optString("error")
                // optString gives an empty string for a missing key, so only a non-empty error
                // rejects; {"error":"x"} rejects with code -1 and message x.
                if (error.isNotEmpty()) {
                    promise.reject(-1, error)
                } else {
                    promise.resolve(jo.toWritableMap())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                promise.reject(-1, e.message)
            }
        }
    }
}
