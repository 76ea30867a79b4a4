package com.ixtavan.tata.common.flutter.todo

/**
 * 刷新待办列表事件
 */
class TodoRefreshEvent
