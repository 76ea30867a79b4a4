/*
 * Resolves the promise given at construction with whatever map it is invoked with.
 */
package com.ixratro.aigcstar.tata.room.voice

import com.facebook.react.bridge.Promise
import com.ixratro.aigcstar.tata.rnmodule.action.success

class PromiseResolver(private val promise: Promise) : (Map<String, Any?>) -> Unit {
    override fun invoke(it: Map<String, Any?>) {
        promise.success(it)
    }
}
