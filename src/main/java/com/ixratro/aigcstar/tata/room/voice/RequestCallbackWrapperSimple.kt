/*
 * Adapts a message-list result callback into resolve and reject lambdas. Any code other than 200
 * goes to reject with the exception's message, which may be null. Otherwise the converted messages
 * go to resolve, both on their own and nested as params.datas beside success=true.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableNativeMap
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.model.IMMessage

class RequestCallbackWrapperSimple(
    private val resolve: (WritableArray, WritableNativeMap) -> Unit,
    private val reject: (Int, String?) -> Unit,
) :
    RequestCallbackWrapper<List<IMMessage>?>() {
    override fun onResult(code: Int, result: List<IMMessage>?, exception: Throwable?) {
        if (code != 200) {
            reject.invoke(code, exception?.message)
            return
        }

        val imMessages = transformMessage(result)
        val data = WritableNativeMap()
        data.putBoolean("success", true)
        data.putArray("datas", imMessages)
        val params = WritableNativeMap()
        params.putMap("params", data)
        resolve.invoke(imMessages, params)
    }
}
