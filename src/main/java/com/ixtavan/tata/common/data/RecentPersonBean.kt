/*
 * Describes one recent contact, either a person or a team, for display and serialization. Identity
 * depends only on contactId, because equals and hashCode ignore every other field. A set or map
 * therefore holds at most one entry per contactId, even when the names or avatars differ.
 * fromEmployee builds a person entry from a search Employee.
 */
package com.ixtavan.tata.common.data

import com.ixtavan.tata.common.search.Employee
import java.io.Serializable

/**
 * 最近使用-ChatType和Team, 保存P2P和Team
 */
class RecentPersonBean(
    val contactId:String,//ChatType为P2P时，contactId为imCode，ChatType为Team时，contactId为teamid
    var name:String?,// 展示用的名字,p2p时为人的名字，team时为team name
    val avatar:String?,//avatar url,
    val type:RecentType,//类型，p2p还是team
    val departmentPathName:String?,//department路径名称,team可以为null
    val displayNumber:String?,//展示用的电话,team可以为null
    val isTop:Boolean = false,
    val isMyTeam: Boolean = true,  //是否是自己的群
    var companyId: Int = 0,
    var companyType: Int = 0,   //公司类型
    var companyShortName:String = "",//公司名称缩写
    var isOuterTeam: Boolean = false   //是否是跨公司的群
):Serializable {
    /**
     * Prints only the display fields and leaves out the top, team and company flags.
     */
    override fun toString(): String {
        return "RecentPersonBean(contactId='$contactId', name='$name', avatar=$avatar, type=$type, departmentPathName='$departmentPathName', displayNumber='$displayNumber')"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as RecentPersonBean

        if (contactId != other.contactId) return false

        return true
    }

    override fun hashCode(): Int {
        return contactId.hashCode()
    }


    companion object {
        /**
         * Leaves isTop, isMyTeam and isOuterTeam at their defaults.
         */
        fun fromEmployee(employee: Employee): RecentPersonBean {
            return RecentPersonBean(
                contactId = employee.imCode,
                name = employee.name,
                avatar = employee.avatarThumb.takeIf { !it.isNullOrEmpty() } ?: employee.avatar,
                type = RecentType.P2P,
                departmentPathName = employee.departmentPathName,
                displayNumber = employee.displayNumber,
                companyId = employee.companyId,
                companyType = employee.companyType,
                companyShortName = employee.companyShortName
            )
        }
    }
}
