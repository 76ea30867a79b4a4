package com.ixratro.aigcstar.tata

import java.util.concurrent.atomic.AtomicInteger

/** A callback that a later answer (a permission result, a WeChat reply) calls, kept under a key until then. */
typealias TaTaCallback<T> = (T) -> Unit

private val callbacks = mutableMapOf<String, TaTaCallback<Any?>>()

private val counter = AtomicInteger()

/** A new number on each read, small enough to serve as a permission request code. */
val obtainNum: Int
    get() = counter.incrementAndGet() and 0xFFFF

@Suppress("UNCHECKED_CAST")
fun <T> addCallback(key: String, callback: TaTaCallback<T>) {
    synchronized(callbacks) { callbacks[key] = callback as TaTaCallback<Any?> }
}

/** Takes the callback kept under the key; the next answer under that key finds none. */
fun popCallback(key: String): TaTaCallback<Any?>? = synchronized(callbacks) { callbacks.remove(key) }
