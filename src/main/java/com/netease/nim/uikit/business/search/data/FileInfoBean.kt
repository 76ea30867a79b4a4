package com.netease.nim.uikit.business.search.data

/**
 * 会话内搜索结果里文件消息的原始信息（originalInformation 的 JSON）：大小与扩展名。
 */
class FileInfoBean(
    var fileSize: Long = 0,
    var extension: String = ""
)
