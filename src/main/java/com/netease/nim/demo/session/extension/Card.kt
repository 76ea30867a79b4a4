/*
 * A card payload mapped from JSON by Gson, with each property bound to the key of the same name.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so a key missing from the JSON leaves its default in place. Gson
 * fills detail, being List<Any>, with plain maps, strings or numbers.
 */
data class Card(
    @SerializedName("action")
    val action:Action = Action(),
    @SerializedName("btx")
    val btx: List<Btx> = listOf(),
    @SerializedName("detail")
    val detail: List<Any> = listOf(),
    @SerializedName("icon")
    val icon: String = "",
    @SerializedName("payload")
    val payload: String = "",
    @SerializedName("subtitle")
    val subtitle: String = "",
    @SerializedName("summary")
    val summary: String = "",
    @SerializedName("text")
    val text: String = "",
    @SerializedName("title")
    val title: String = "",
    @SerializedName("type")
    val type: String = "",
    @SerializedName("number")
    val number: String = ""
)
