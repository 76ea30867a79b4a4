/*
 * Pairs a userId with a yxUserId and is stored as JSON by DefaultUtils.
 */
package utils.data

import com.google.gson.annotations.SerializedName

data class RegistrationImInfo(
    @SerializedName("userId") val userId: String = "",
    @SerializedName("yxUserId") val yxUserId: String = "",
)
