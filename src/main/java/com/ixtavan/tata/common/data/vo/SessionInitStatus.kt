/*
 * Parses two string-keyed maps from JSON for session start-up state.
 */
package com.ixtavan.tata.common.data.vo

import com.google.gson.annotations.SerializedName

/**
 * The live map is nullable, so readers must null-check it despite its empty default.
 */
data class SessionInitStatus(
    @SerializedName("counselor")
    val counselor: Map<String, String> = LinkedHashMap(),   //辅导员初始化状态
    @SerializedName("live")
    val live: Map<String, Boolean>? = LinkedHashMap()      //当前直播
)
