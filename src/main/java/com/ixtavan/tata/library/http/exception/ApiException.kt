package com.ixtavan.tata.library.http.exception

/**
 * 业务异常: the backend answered with a code other than success.
 */
class ApiException(val code: Int, val msg: String?) : RuntimeException(msg)
