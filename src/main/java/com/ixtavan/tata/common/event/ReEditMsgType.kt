package com.ixtavan.tata.common.event

/**
 * Adding a constant here breaks any exhaustive when-expression over ReEditMsgType.
 */
enum class ReEditMsgType { // --视频文件-- 暂不支持重新编辑
    TEXT, // 文本类型
    IMAGE, // 图片
    IMAGE_WITH_TEXT, // 图文混合
    LONG_TEXT // 长消息
}
