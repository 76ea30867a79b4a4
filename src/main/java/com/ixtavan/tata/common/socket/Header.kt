/*
 * Result header of a server reply; only a code of exactly "0" counts as success.
 */
package com.ixtavan.tata.common.socket

data class Header(
    val code: String = "",
    val msg: String = "",
    val requestId: String = "",
    val cmd: String = ""
) {
    fun isSuccessful() = code == "0"
}
