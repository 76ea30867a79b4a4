/*
 * Entry in the getPersons map holding a remark name plus the integer values myFrequenter and
 * externalContact.
 */
package com.ixtavan.tata.common.user

import com.google.gson.annotations.SerializedName

class RemarkPersonBean(
    @SerializedName("remarkName")var remarkName: String = "",
    @SerializedName("myFrequenter")var myFrequenter: Int = 0,
    @SerializedName("externalContact")var externalContact: Int = 0,
) {
    override fun toString(): String {
        return "RemarkPersonBean(remarkName='$remarkName', myFrequenter=$myFrequenter, externalContact=$externalContact)"
    }
}
