package com.ixtavan.tata.common.flutter.todo

/**
 * 选择待办标记事件信息
 */
class TodoSelectEvent(val result: List<TodoParticipant>)
