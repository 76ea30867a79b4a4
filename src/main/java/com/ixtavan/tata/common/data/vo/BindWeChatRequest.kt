/*
 * Request body that sends a single code field for WeChat binding.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class BindWeChatRequest(
        @SerializedName("code")
        val code: String = ""
)
