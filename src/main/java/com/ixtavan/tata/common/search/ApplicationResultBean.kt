/*
 * Describes one application hit in search results as a Gson-mapped, Serializable record that
 * reports search type 11 through SearchType. Every property has a default, so a JSON object that
 * lacks a key leaves an empty string or zero.
 */
package com.ixtavan.tata.common.search

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 应用搜索结果
 */
data class ApplicationResultBean(
    @SerializedName("initialValue")
    val initialValue: String = "",
    @SerializedName("appCode")
    val appCode: String = "",
    @SerializedName("appAddress")
    val appAddress: String = "",
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("name")
    val name: String = "",
    @SerializedName("number")
    val number: String = "",
    @SerializedName("openMode")
    val openMode: Int = 0,
    @SerializedName("pcAddress")
    val pcAddress: String = "",
    @SerializedName("platform")
    val platform: Int = 0,
    @SerializedName("requestId")
    val requestId: Int = 0,
    @SerializedName("searchField")
    val searchField: Int = 0
) : Serializable, SearchType {
    /**
     * Fixed at 11 for every instance, while BpmResultBean uses 12, which keeps the two result
     * kinds apart.
     */
    override val searchType: Int get() {
        return 11;
    }

}
