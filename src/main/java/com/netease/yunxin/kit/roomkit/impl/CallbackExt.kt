/*
 * Provides Kotlin helpers for completing NECallback. They give a no-op fallback for null and
 * shorthands for success (code 0, "Success") and failure (code -1, "Failure"). The JvmName forms
 * serve Java callers.
 */
package com.netease.yunxin.kit.roomkit.impl

import com.netease.yunxin.kit.roomkit.api.NECallback

object CallbackExt {

  private val EmptyCallback = NECallback<Any?> { _, _, _ -> }

  @Suppress("UNCHECKED_CAST")
  internal fun <T> NECallback<in T>?.orEmpty(): NECallback<T> {
    // One no-op instance serves every T. It ignores all of its arguments, so the cast changes no
    // behaviour.
    return (this ?: EmptyCallback) as NECallback<T>
  }

  internal fun <T> NECallback<in T>.onResult(code: Int, message: String?) =
    onResult(code, message, null)

  internal fun <T> NECallback<in T>.onResult(code: Int) = onResult(code, null, null)

  internal fun <T> NECallback<in T>.successWith(data: T) = onResult(0, "Success", data)

  internal fun <T> NECallback<in T>.failure() = onResult(-1, "Failure", null)
  @JvmName("onResultOf") internal fun <T> onResult(callback: NECallback<in T>, code: Int, message: String?) = callback.onResult(code, message, null)
  @JvmName("successWithOf") internal fun <T> successWith(callback: NECallback<in T>, data: T) = callback.onResult(0, "Success", data)
}
