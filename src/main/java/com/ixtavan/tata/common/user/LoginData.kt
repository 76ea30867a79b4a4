/*
 * Gson-mapped token payload carrying an access token with its expires_in, the token type and
 * scope, and a refresh token with expires_re.
 */
package com.ixtavan.tata.common.user

import com.google.gson.annotations.SerializedName

class LoginData (
        @SerializedName("access_token")
        val accessToken: String = "",
        @SerializedName("expires_in")
        val expiresIn: Int = 0,

        @SerializedName("token_type")
        val tokenType: String = "",
        @SerializedName("token_scope")
        val tokenScope: String = "",

        @SerializedName("refresh_token")
        val refreshToken: String = "",
        @SerializedName("expires_re")
        val expiresRe: Int = 0
)
