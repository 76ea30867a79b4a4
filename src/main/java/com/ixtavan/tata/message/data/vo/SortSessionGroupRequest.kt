/*
 * Request body that sends an ordered list of Group entries under groupList.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

data class SortSessionGroupRequest(
        @SerializedName("groupList") val groupList: List<Group> = ArrayList(),
) {

    /**
     * Two requests are equal exactly when their group lists are equal element by element.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is SortSessionGroupRequest) return false

        if (groupList != other.groupList) return false

        return true
    }

    /**
     * Delegates to the list's hash, matching equals.
     */
    override fun hashCode(): Int {
        return groupList.hashCode()
    }

}
