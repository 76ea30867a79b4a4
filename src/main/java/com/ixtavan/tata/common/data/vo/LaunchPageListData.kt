/*
 * Wraps the launch page entries under key pageList, which defaults to an empty ArrayList when the
 * object is built without it.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList

data class LaunchPageListData(
    @SerializedName("pageList")
    var pageList: List<LaunchPageData> = ArrayList(),
): Serializable
