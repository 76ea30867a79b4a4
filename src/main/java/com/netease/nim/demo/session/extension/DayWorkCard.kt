/*
 * Describes a card deserialized by Gson, with nested action, btx and detail values plus display
 * strings.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

/**
 * Because every parameter has a default, Kotlin generates a no-arg constructor, so Gson leaves
 * absent fields at these defaults.
 */
data class DayWorkCard(
    @SerializedName("action")
    val action: Action = Action(),
    @SerializedName("btx")
    val btx: List<Btx> = emptyList(),
    @SerializedName("color")
    val color: String = "",
    @SerializedName("conTitle")
    val conTitle: String = "",
    @SerializedName("detail")
    val detail: List<DayWorkDetail> = emptyList(),
    @SerializedName("icon")
    val icon: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("type")
    val type: String = ""
)
