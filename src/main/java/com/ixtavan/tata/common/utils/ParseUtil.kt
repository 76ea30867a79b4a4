package com.ixtavan.tata.common.utils

/**
 * Number parsing that never throws: text that is null, empty or not a number gives the default.
 */
object ParseUtil {

    const val DEFAULT_LONG_VALUE = 0L
    const val DEFAULT_INT_VALUE = 0
    const val DEFAULT_FLOAT_VALUE = 0f

    @JvmStatic
    fun strParseToLong(value: String?): Long = value?.trim()?.toLongOrNull() ?: DEFAULT_LONG_VALUE

    @JvmStatic
    fun strParseToInt(value: String?): Int = value?.trim()?.toIntOrNull() ?: DEFAULT_INT_VALUE

    @JvmStatic
    fun strParseToFloat(value: String?): Float = value?.trim()?.toFloatOrNull() ?: DEFAULT_FLOAT_VALUE

    /**
     * A value outside the Int range is folded into it (e.g. a time in ms used as an id).
     */
    @JvmStatic
    fun longParseToInt(value: Long): Int =
        if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else (value % Int.MAX_VALUE).toInt()
}
