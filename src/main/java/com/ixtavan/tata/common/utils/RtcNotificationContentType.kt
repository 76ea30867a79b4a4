/*
 * Lists RTC notification states, each carrying a fixed integer code from 1 to 3.
 */
package com.ixtavan.tata.common.utils

enum class RtcNotificationContentType(val value: Int) {
    Ongoing(1), // 通话中
    Waiting(2), // 等待接听中，云助教主动打给老师，老师即将接听
    Inviting(3) // 有学生正在进行邀请
}
