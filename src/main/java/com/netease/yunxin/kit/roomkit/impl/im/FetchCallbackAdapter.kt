/*
 * Bridges a FetchCallback to an optional NECallback: success reports code 0 and "Success" with the
 * mapped data, and errors pass their code and message through CallbackExt.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.corekit.im2.extend.FetchCallback
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt

/**
 * Adapt FetchCallback to NECallback with optional value mapper.
 */
class FetchCallbackAdapter<T, U>(
    private val callback: NECallback<in U>?,
    private val mapper: (T) -> U = { it as U }
) : FetchCallback<T> {
    override fun onSuccess(data: T) {
        // The default mapper only casts, and the cast is unchecked because U is erased.
        callback?.onResult(0, "Success", mapper(data))
    }

    override fun onError(errorCode: Int, errorMsg: String) {
        callback?.let { CallbackExt.onResult(it, errorCode, errorMsg) }
    }
}
