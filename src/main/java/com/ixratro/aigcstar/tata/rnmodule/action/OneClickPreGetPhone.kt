/*
 * Asks ShanYanUtils for phone info ahead of login and settles the promise from the JSON string its
 * callback returns, resolving through promise.success with jo.toMap().
 */
package com.ixratro.aigcstar.tata.rnmodule.action

import android.app.Activity
import com.ixtavan.ei.common.shanyan.ShanYanUtils
import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.utils.toMap
import org.json.JSONObject

class OneClickPreGetPhone : TaTaMethodAction {
    override operator fun invoke(
        params: Map<String, Any?>,
        promise: Promise,
        activity: Activity?
    ) {
        ShanYanUtils.getPhoneInfo { _, result ->
            try {
                val jo = JSONObject(result)
                // A missing error key yields an empty string, so {"error":""} or {} resolves while
                // {"error":"x"} rejects with code -1.
                val error = jo.optString("error")
                if (error.isNotEmpty()) {
                    promise.reject(-1, error)
                } else {
                    promise.success(jo.toMap())
                }
            } catch (e: Exception) {
                e.printStackTrace()
                promise.reject(-1, e.message)
            }
        }
    }
}
