/*
 * Calls the suspend callback once with duration and suspends until it returns.
 */
package com.netease.nim.uikit.business.session.module.input

suspend fun invokeCallbackWithDuration(callback: suspend (Int) -> Unit, duration: Int) {
    callback(duration)
}
