/*
 * Unchecked no-network error; msg is set only by the String constructor, otherwise null.
 */
package com.ixtavan.tata.library.http.exception

/**
 * 没有网络异常 <p>
 */
class NoNetworkException : RuntimeException {
    constructor(throwable: Throwable) : super(throwable)

    var msg: String? = null

    constructor(msg: String) : super(Throwable(msg)) {
        this.msg = msg
    }
}
