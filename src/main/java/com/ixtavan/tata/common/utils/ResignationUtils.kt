/*
 * Two resignation checks: the string form is true only for exactly "I", and the integer form only
 * for 0.
 */
package com.ixtavan.tata.common.utils

object ResignationUtils {

    fun isUserResignationByStatusStr(hrStatus: String): Boolean {
        // 离职判断
        return "I" == hrStatus
    }

    fun isUserResignationByStatusInt(status: Int): Boolean {
        // 离职判断
        return status == 0
    }
}
