/*
 * Describes a contact's remark, nickname and black status, with Gson names matching the field
 * names.
 */
package utils

import com.google.gson.annotations.SerializedName

data class RemarkInfo(
    @SerializedName("userId")
    val userId: String,
    @SerializedName("yxUserId")
    val yxUserId: String,
    @SerializedName("remark")
    val remark: String,
    @SerializedName("nickname")
    val nickname: String,
    @SerializedName("blackStatus")
    val blackStatus: Int
)
