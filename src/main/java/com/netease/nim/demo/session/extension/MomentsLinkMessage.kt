/*
 * Holds a shared link's title, icon and URL as Gson-mapped fields, each defaulting to an empty
 * string so an instance can be built with no arguments.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class MomentsLinkMessage(
    /**
     * 标题
     */
    @SerializedName("linkTitle")
    val linkTitle: String = "",

    /**
     * icon
     */
    @SerializedName("linkIcon")
    val linkIcon: String = "",

    /**
     * 链接url
     */
    @SerializedName("linkUrl")
    val linkUrl: String = "",
) : Serializable
