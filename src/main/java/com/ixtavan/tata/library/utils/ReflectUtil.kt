package com.ixtavan.tata.library.utils

import java.lang.reflect.ParameterizedType

object ReflectUtil {
    /**
     * The first class given as a type argument of clazz's generic superclass, looking up the
     * superclass chain; e.g. the VM of `class A : BaseMvvmActivity<MyViewModel>()`.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> getGenericType(clazz: Class<*>): Class<T> {
        var c: Class<*>? = clazz
        while (c != null) {
            val type = c.genericSuperclass
            if (type is ParameterizedType) {
                type.actualTypeArguments.firstOrNull { it is Class<*> }?.let { return it as Class<T> }
            }
            c = c.superclass
        }
        throw IllegalArgumentException("no generic type argument on ${clazz.name}")
    }
}
