/*
 * One card's state in a query result: its id, checked flag, content and style type, each
 * defaulting when absent.
 */
package com.netease.nim.demo.session.extension.reactive

import com.google.gson.annotations.SerializedName

data class CardStatus(
    @SerializedName("cardId") val cardId:String = "",
    @SerializedName("checked") val checked:Boolean = false,
    @SerializedName("content") val content:Content = Content(),
    @SerializedName("styleType") val styleType:Int = 0
)
