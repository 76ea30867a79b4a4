package com.netease.yunxin.kit.roomkit.api.model

/**
 * @param code 返回结果
 * @param type 检测内容类型
 * @param version 版本号
 * @param taskId 唯一标识
 * @param suggestion 建议值
 * @param status 内容检测结果状态
 * @param ext 拓展字段
 */
data class NEYidunAntiSpamRes(
    val code: Int,
    val type: String,
    val version: String,
    val taskId: String,
    val suggestion: Int,
    val status: Int,
    val ext: String? = null
)
