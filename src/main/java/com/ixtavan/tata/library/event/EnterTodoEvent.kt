package com.ixtavan.tata.library.event

/**
 * Desc:跳转到todo页面的通知
 */
class EnterTodoEvent
