package com.ixtavan.tata.library.event

/**
 * Description: 跳转到日程页面的通知
 */
class EnterCalendarEvent(val day: String)
