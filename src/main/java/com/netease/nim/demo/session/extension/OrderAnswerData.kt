/*
 * Top-level payload of an order answer: a title that OrderAnswerAttachment uses as the digest, a
 * tip, and one nested question, all with defaults.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OrderAnswerData(
    /**
     * 标题
     */
    @SerializedName("title")
    val title: String = "",

    /**
     * 补充说明
     */
    @SerializedName("tip")
    val tip: String = "",

    /**
     * 问题data
     */
    @SerializedName("question")
    val question: OrderAnswerQuestionData = OrderAnswerQuestionData()
) : Serializable
