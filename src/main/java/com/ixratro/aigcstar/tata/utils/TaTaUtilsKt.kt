/*
 * A process-wide key/value cache and a list of one-shot callbacks, exposed to Java as TaTaUtilsKt.
 * Callbacks are queued and run on mainScope, and invokeCallback runs each one once, then empties
 * the list.
 */
@file:JvmName("TaTaUtilsKt")

package com.ixratro.aigcstar.tata.utils

import kotlinx.coroutines.launch

private val callbacks = mutableListOf<() -> Unit>()

const val KEY_SCHEME = "scheme"

const val KEY_NOTIFICATION = "KEY_NOTIFICATION"

/**
 * A plain mutable map with no synchronization of its own.
 */
private val cache = mutableMapOf<String, Any?>()

/**
 * The casts are unchecked: a wrong T fails with ClassCastException where the value is used, and a
 * missing key yields null.
 */
fun <T : Any> addCache(key: String, value: T): T? = cache.put(key, value) as T?

fun <T> getCache(key: String): T = cache[key] as T

fun <T> popCache(key: String): T = cache.remove(key) as T

fun addCallback(value: () -> Unit) {
    GlobalCoroutineScope.mainScope.launch {
        callbacks.add(value)
    }
}

fun invokeCallback() {
    GlobalCoroutineScope.mainScope.launch {
        callbacks.forEach {
            it.invoke()
        }
        // Clearing after the loop means each registered callback runs at most once.
        callbacks.clear()
    }
}
