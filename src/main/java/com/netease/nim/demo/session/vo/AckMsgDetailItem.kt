/*
 * Holds a mutable name and avatar and a fixed account; toString prints only avatar and account.
 */
package com.netease.nim.demo.session.vo

class AckMsgDetailItem(
    var name: String?,
    var avatar: String?,
    val account: String?
) {
    override fun toString(): String {
        return "AckMsgDetailItem(avatar='$avatar', account='$account')"
    }
}
