/*
 * Gson model of the wallet state. Its fields default to an empty balance and false.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

class Balance(
        @SerializedName("balance")
        val balance: String ="",//可用余额（元）

        @SerializedName("bindStatus")
        val bindStatus: Boolean =false//是否绑定微信
)
