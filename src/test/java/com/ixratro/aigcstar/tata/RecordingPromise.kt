/*
 * Stands in for a React Native promise so tests can read how a native method settled it. Every
 * reject overload ends in the two-string reject, so any rejection sets settled, stores the code
 * and puts the message, possibly null, in value.
 */
package com.ixratro.aigcstar.tata

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.WritableMap

/** The promise JS would hold: keeps what the native side settled it with. */
class RecordingPromise : Promise {
    /**
     * Set by both resolve and reject, so it tells a still-pending promise apart from one resolved
     * with null.
     */
    var settled = false
    var value: Any? = null
    /**
     * Stays null after resolve, so tests read a null code as "not rejected".
     */
    var code: String? = null

    override fun resolve(value: Any?) { settled = true; this.value = value }
    override fun reject(code: String?, message: String?) { settled = true; this.code = code; value = message }
    /**
     * Throwable overloads keep only the throwable's message, and userInfo maps are dropped.
     */
    override fun reject(code: String?, throwable: Throwable?) = reject(code, throwable?.message)
    override fun reject(code: String?, message: String?, throwable: Throwable?) = reject(code, message)
    override fun reject(throwable: Throwable) = reject(null, throwable.message)
    override fun reject(throwable: Throwable, userInfo: WritableMap) = reject(null, throwable.message)
    override fun reject(code: String, userInfo: WritableMap) = reject(code, null as String?)
    override fun reject(code: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, throwable?.message)
    override fun reject(code: String?, message: String?, userInfo: WritableMap) = reject(code, message)
    override fun reject(code: String?, message: String?, throwable: Throwable?, userInfo: WritableMap?) = reject(code, message)
    @Deprecated("RN deprecated it") override fun reject(message: String) = reject(null, message)
}
