package com.ixtavan.ei.common.utils

import com.ixtavan.tata.library.utils.MD5

object Md5Util {
    /**
     * Lower-case hex MD5 of the string's UTF-8 bytes.
     */
    fun md5Hex(value: String): String = MD5.getStringMD5(value)
}
