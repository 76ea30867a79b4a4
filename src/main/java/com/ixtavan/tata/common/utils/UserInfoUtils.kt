/*
 * Compares the signed-in user's company with another, using the current user info from
 * AuthManager.
 */
package com.ixtavan.tata.common.utils

import com.ixtavan.tata.common.user.AuthManager

object UserInfoUtils {

    /**
     * 是否是同一个公司
     */
    fun isSameCompany(empCompanyType: Int, empCompanyId: Int): Boolean {
        val myCompanyType = AuthManager.getInstance().currentUserInfo.companyType
        val myCompanyId = AuthManager.getInstance().currentUserInfo.companyId
        // Types 1 or 2 on both sides match whatever the ids; if either side is type 4 the result
        // is false; otherwise the ids must be equal, e.g. types 3 and 5 with ids 7 and 7 give
        // true.
        return if (isInGaoTuGroup(myCompanyType, empCompanyType)) {//先判断双方公司类型是否都为1或2
            true
        } else if (!(myCompanyType == 4 || empCompanyType == 4)) {
            myCompanyId == empCompanyId
        } else {
            false
        }
    }

    //判断双方公司类型是否都为1或2
    fun isInGaoTuGroup(myCompanyType: Int, empCompanyType: Int): Boolean {
        return (myCompanyType == 2 || myCompanyType == 1) && (empCompanyType == 2 || empCompanyType == 1)
    }
}
