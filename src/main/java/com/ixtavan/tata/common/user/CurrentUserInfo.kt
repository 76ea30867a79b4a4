/*
 * Describes the signed-in user as Gson reads it from JSON, with each property bound to its JSON
 * key by SerializedName. Every constructor parameter has a default, so Kotlin emits a no-argument
 * constructor, and a field missing from the JSON keeps its default: an empty string, 0 for
 * companyId or 1 for companyType. displayNumber also forms part of the AI note search history
 * preferences name.
 */
package com.ixtavan.tata.common.user

import com.google.gson.annotations.SerializedName

class CurrentUserInfo(
    @SerializedName("departmentPathName") val departmentPathName: String = "",
    @SerializedName("name") val name: String = "",
    @SerializedName("displayName") val displayName: String = "",
    @SerializedName("department") val department: String = "",
    @SerializedName("manager") val manager: String = "",
    @SerializedName("title") val title: String = "",
    @SerializedName("displayNumber") val displayNumber: String = "",
    @SerializedName("avatar") var avatar: String = "",
    @SerializedName("imToken") var imToken: String = "",
    @SerializedName("imCode") val imCode: String = "",
    @SerializedName("mobile") val mobile: String = "",
    @SerializedName("managerId") val managerId: String = "",
    @SerializedName("companyId") var companyId: Int = 0,
    @SerializedName("companyType") var companyType: Int = 1,
    @SerializedName("companyShortName") var companyShortName: String = ""
) {
    /**
     * Builds the text by hand, one field at a time, so a property added to the constructor appears
     * here only if it is also added to this string.
     */
    override fun toString(): String {
        return (
            "CurrentUserInfo(departmentPathName='$departmentPathName'" +
            ", name='$name'" +
            ", displayName='$displayName'" +
            ", department='$department'" +
            ", manager='$manager'" +
            ", title='$title'" +
            ", displayNumber='$displayNumber'" +
            ", avatar='$avatar'" +
            ", imToken='$imToken'" +
            ", imCode='$imCode'" +
            ", mobile='$mobile'" +
            ", managerId='$managerId'" +
            ", companyId=$companyId" +
            ", companyType=$companyType)"
            )
    }
}
