/*
 * Receives either the loaded messages or a failure code with an optional cause.
 */
package com.ixtavan.tata.message.vision

import com.netease.nimlib.sdk.msg.model.IMMessage

interface MessageLoadCallback {
    fun onSuccess(messages: List<IMMessage>)
    fun onFailed(code: Int, exception: Throwable?)
}
