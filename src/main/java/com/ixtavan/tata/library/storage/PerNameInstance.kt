package com.ixtavan.tata.library.storage

/**
 * Holds one manager per preference name: the name (backend env and account) is read on each access,
 * and a new manager is created when it differs from the one the current manager was made for.
 */
class PerNameInstance<T : Any>(private val name: () -> String, private val create: () -> T) {
    private var instance: T? = null
    private var instanceName: String? = null

    @Synchronized
    fun get(): T {
        val current = name()
        instance?.let { if (current == instanceName) return it }
        return create().also {
            instance = it
            instanceName = current
        }
    }
}
