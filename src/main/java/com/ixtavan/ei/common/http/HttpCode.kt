/*
 * String constants for server result codes; success is the code "0".
 */
package com.ixtavan.ei.common.http

object HttpCode {
    const val OK = "0"
    const val INVALID_TOKEN = "U0001"
    const val INVITATION_CODE_ERROR = "U0007"
    const val USER_NO_EXIST = "E0004"

    //魔法石领取已达上限
    const val MAGIC_STONE_UP_TO_LIMIT_CODE = "U0005"
}
