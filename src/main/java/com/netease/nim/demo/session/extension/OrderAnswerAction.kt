/*
 * Describes one button shown under an order answer: label text, its colors, an icon and a target
 * URL, with each field tied to its JSON key by @SerializedName.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class OrderAnswerAction(
    /**
     * 标签内容
     *
     */
    @SerializedName("label")
    val label: String = "",

    /**
     * 标签文字色
     *
     */
    @SerializedName("labelColor")
    val labelColor: String = "#e6000000",

    /**
     * 标签背景色
     */
    @SerializedName("labelBgColor")
    val labelBgColor: String = "#ffFFFFFF",

    /**
     * 展示图标
     */
    @SerializedName("icon")
    val icon: String = "",

    /**
     * 链接url
     */
    @SerializedName("url")
    val url: String = "",
) : Serializable
