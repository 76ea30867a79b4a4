/*
 * Callback that receives whether a single session is in no-disturb mode.
 */
package com.ixtavan.tata.message.utils

/**
 *    desc   : 判断独立会话是否为勿扰状态
 */
interface ICheckSessionNoDisturbInterface {

    fun onSessionNoDisturb(isNoDisturbing: Boolean)
}
