/*
 * Holds a consultation question's fields, read from JSON by Gson through the SerializedName keys.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Every parameter has a default, which gives Gson a no-arg constructor, so missing keys keep these
 * defaults.
 */
data class QuestionData(
    @SerializedName("consultantOnline")
    val consultantOnline: Boolean = false,
    @SerializedName("questionId")
    val questionId: String = "",
    @SerializedName("consultType")
    val consultType: Int = 0,
    @SerializedName("consultIcon")
    val consultIcon: String = "",
    @SerializedName("consultTypeName")
    val consultTypeName: String = "",
    @SerializedName("content")
    val content: String = "",
    @SerializedName("jumpUrl")
    val jumpUrl: String = ""
) : Serializable
