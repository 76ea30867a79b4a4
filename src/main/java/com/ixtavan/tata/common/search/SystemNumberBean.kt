/*
 * Holds a system account found by search, parsed by Gson through SerializedName keys. It reports
 * view type ITEM_VIEW_TYPE_SEARCH_SYSTEM_NUMBER.
 */
package com.ixtavan.tata.common.search

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Numeric fields default to 0, unlike the -1 defaults in Employee and ServiceNumberBean. Equality
 * is by reference, because equals is not overridden.
 */
class SystemNumberBean(
		@SerializedName("avatar") val avatar: String = "",
		@SerializedName("chattedTime") val chattedTime: Long = 0,
		@SerializedName("createTime") val createTime: Int = 0,
		@SerializedName("imCode") val imCode: String = "",
		@SerializedName("searchField") val searchField: Int = 0,
		@SerializedName("searchFieldIndex") val searchFieldIndex: Int = 0,
		@SerializedName("systemName") val systemName: String = "",
		@SerializedName("systemNumber") val systemNumber: String = "",
		@SerializedName("systemStatus") val systemStatus: Int = 0,
		@SerializedName("updateTime") val updateTime: Int = 0
) : Serializable, SearchType {
	/**
	 * Resolves to 8, which selects the system-number row layout.
	 */
	override val searchType: Int
		get() = SearchCons.ITEM_VIEW_TYPE_SEARCH_SYSTEM_NUMBER
}
