/*
 * Describes one process hit in search results as a Gson-mapped, Serializable record with defaulted
 * properties, reporting search type 12 through SearchType.
 */
package com.ixtavan.tata.common.search

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 流程搜索结果
 */
data class BpmResultBean(
    @SerializedName("address")
    val address: String = "",
    @SerializedName("initialValue")
    val initialValue: String = "",
    @SerializedName("appName")
    val appName: String = "",
    @SerializedName("avatar")
    val avatar: String = "",
    @SerializedName("description")
    val description: String = "",
    @SerializedName("processKey")
    val processKey: String = "",
    @SerializedName("processName")
    val processName: String = "",
    @SerializedName("searchField")
    val searchField: Int = 0
) : Serializable, SearchType {
    /**
     * Constant 12 for every instance, distinct from ApplicationResultBean's 11.
     */
    override val searchType: Int get() {
        return 12;
    }

}
