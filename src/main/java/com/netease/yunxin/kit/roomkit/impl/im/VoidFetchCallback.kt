/*
 * Adapts an NECallback to a FetchCallback, discarding the fetched data: errors pass through, and
 * success reports code 0.
 */
package com.netease.yunxin.kit.roomkit.impl.im

import com.netease.yunxin.kit.corekit.im2.extend.FetchCallback
import com.netease.yunxin.kit.roomkit.api.NECallback
import com.netease.yunxin.kit.roomkit.impl.CallbackExt

class VoidFetchCallback<T, U>(
    private val callback: NECallback<in U>?,
    private val mapper: (() -> U)? = null
) : FetchCallback<T> {

    override fun onError(errorCode: Int, errorMsg: String?) {
        callback?.let {
            CallbackExt.onResult(it, errorCode, errorMsg)
        }
    }

    /**
     * Success delivers the mapper's result, or null when there is no mapper.
     */
    override fun onSuccess(data: T?) {
        callback?.onResult(0, "Success", mapper?.invoke())
    }
}
