/*
 * Holds an ask card's question, tip and title, each keeping its default when its JSON key is
 * absent.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class CardAskAttachmentData (
    @SerializedName("question")
    val question: QuestionData = QuestionData(),
    @SerializedName("tip")
    val tip: String = "",
    @SerializedName("title")
    val title: String = ""
): Serializable
