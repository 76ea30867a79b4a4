/*
 * Serializable record mapped by Gson to snake_case JSON keys; every field defaults, whether_phone
 * to 1 and the rest to empty strings.
 */
package com.ixtavan.ei.user

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class  StagyBean(
    @SerializedName("stagy")
    var stagy: String ="",
    @SerializedName("whether_phone")
    var whether_phone:Int = 1,
    @SerializedName("user_tag")
    var user_tag:String ="",
    @SerializedName("app_id")
    var app_id:String="" ,
    @SerializedName("uid")
    var uid:String="" ,

) : Serializable
