/*
 * Response carrying a SessionGroup, plus shared constants for group tab visibility, the on/off
 * switch, group type codes and the ids of built-in groups.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class SessionGroupResponse : HttpResponse<SessionGroup>() {

    /**
     * Both flag pairs use the Int 1 for on or visible and 0 for off or hidden.
     */
    companion object{
        // 分组导航tab显示 0 === 隐藏 1 ==显示
        const val SESSION_GROUP_TAB_VISIBLE = 1
        const val SESSION_GROUP_TAB_GONE = 0
        // 1 ---开启  0 ---- 关闭
        const val SESSION_GROUP_ON = 1
        const val SESSION_GROUP_OFF = 0
        // 分组类别 and orderNumber
        const val SESSION_GROUP_TYPE_PERSONAL_CHAR = 3 // 单聊分组
        const val SESSION_GROUP_TYPE_CUSTOM = 4 // 非系统 即用户自定义分组
        const val SESSION_GROUP_TYPE_AIT = 5 // 艾特我的分组
        const val SESSION_GROUP_TYPE_UNREAD = 6 // 未读消息分组
        /**
         * The all-groups type is -1, outside the 1 to 6 range of the other type codes.
         */
        const val SESSION_GROUP_TYPE_ALL = -1 // 所有分组
        const val SESSION_GROUP_TYPE_DRAWER = 1 // 抽屉
        const val SESSION_GROUP_TYPE_HANDLE_LATER = 2 // 待稍后处理
        const val SESSION_GROUP_NAME_ALL = "全部" // 所有名称
        // 分组ID
        const val SESSION_GROUP_ID_PERSONAL_CHAT = "-2"
        /**
         * Built-in group ids are negative numbers held as Strings: "-1" all, "-2" personal chat,
         * "-3" mentions, "-4" unread.
         */
        const val SESSION_GROUP_ID_ALL = "-1"
        const val SESSION_GROUP_ID_AIT_ME = "-3"
        const val SESSION_GROUP_ID_UNREAD = "-4"
        /**
         * This reuses the all-group id, so the all group's order number is the String "-1", while
         * SESSION_GROUP_TYPE_ALL is the Int -1; compare each one against a value of its own type.
         */
        const val SESSION_GROUP_ORDER_NUMBER_ALL = SESSION_GROUP_ID_ALL
    }

}
