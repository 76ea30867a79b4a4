package com.ixtavan.tata.common.search

/**
 * External contact and conversation both use 3, so anything keyed only on the view type handles
 * them alike.
 */
object ConstantUtil {

    /**
     *条目类型 无效
     */
    const val ITEM_VIEW_TYPE_INVAILD = -1

    /**
     *条目类型 头部选择
     */
    const val ITEM_VIEW_TYPE_HEADER = 0

    /**
     *条目类型 竖直分割线
     */
    const val ITEM_VIEW_TYPE_MIDDLE_DIVIDER = 4

    /**
     *条目类型 部门
     */
    const val ITEM_VIEW_TYPE_ORGANIZATION = 1

    /**
     *条目类型 人员
     */
    const val ITEM_VIEW_TYPE_PERSON = 2

    /**
     * 条目类型 选中提示
     */
    const val ITEM_VIEW_TYPE_SELECT_HINT = 6

    /**
     *条目类型 外部联系人
     */
    const val ITEM_VIEW_TYPE_EXTERNAL_CONTACT = 3

    /**
     *条目类型 会话
     */
    const val ITEM_VIEW_TYPE_CONVERSATION = 3


    /**
     *创建群的最少人数
     */
    const val TEAM_MIN_NUMBER = 3

    /**
     *创建群的最大人数
     */
    const val TEAM_MAX_NUMBER = 500
}
