package com.ixtavan.tata.common.event

/**
 * 数据更新类型
 */
enum class NotifyType {
    TOP_OR_DISTURB, //置顶或免打扰状态
    DRAFT, //草稿更改
    SESSION_GROUP, //聊天分组更改
    REMARK, //备注名更改
    /**
     * Use only when unread counts change without a new message arriving.
     */
    UNREAD_COUNT, //未读数据刷新（非有新消息更改未读）
    DRAWER_TIME, //跑马灯提示
}
