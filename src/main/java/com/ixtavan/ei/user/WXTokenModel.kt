/*
 * Holds the fields of a token response, each filled by Gson from the JSON key named in its
 * SerializedName and defaulting to an empty string or zero.
 */
package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName

data class WXTokenModel(
        @SerializedName("access_token")
        var access_token: String = "",
        @SerializedName("expires_in")
        var expires_in: Int = 0,
        @SerializedName("openid")
        var openid: String = "",
        @SerializedName("refresh_token")
        var refresh_token: String = "",
        @SerializedName("scope")
        var scope: String = "",
        @SerializedName("unionid")
        var unionid: String = "")
