/*
 * Pairs an id with a recordTime and a showCountToday count, all under JSON keys prefixed ex_.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class LaunchPageRecord(
    @SerializedName("ex_recordTime")
    var recordTime: Long = 0,
    @SerializedName("ex_showCount")
    var showCountToday: Int = 0,
    @SerializedName("ex_id")
    var id: Int = 0,
):Serializable
