/*
 * Records block state between userId and blockedUserId, saved by DefaultUtils under
 * DEFAULT_KEY_USER_BLOCK_STATUS. The constructor defaults are empty strings and 0.
 */
package utils.data

import com.google.gson.annotations.SerializedName

data class UserBlockStatus(
    @SerializedName("userId") val userId: String = "",
    @SerializedName("blockedUserId") val blockedUserId: String = "",
    @SerializedName("yxUserId") val yxUserId: String = "",
    @SerializedName("blockStatus") val blockStatus: Int = 0,
    @SerializedName("beingBlockStatus") val beingBlockStatus: Int = 0
)
