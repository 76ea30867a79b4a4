/*
 * Reports a prefetch outcome: success with a result, no update, or failure with a code.
 */
package com.callaria.noah.prefetch.base

interface PrefetchCallback {
    fun onSuccess(result: String, extra: Any?)

    fun onNoUpdate()

    fun onFail(errorCode: Int,errorMsg: String)
}
