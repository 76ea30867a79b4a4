package com.netease.nim.uikit.business.search.data

/**
 * Description: 分组类信息基类
 */
open class GroupItem(open var groupID: String)
