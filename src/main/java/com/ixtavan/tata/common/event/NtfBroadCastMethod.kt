/*
 * Holds string constants, each prefixed ntf_broadCast_, that fit NtfBroadCastEvent's method field.
 */
package com.ixtavan.tata.common.event

// 事件通知类
object NtfBroadCastMethod {
    /**
     * const makes each value inlined at compile time.
     */
    const val Fetch_Calendar = "ntf_broadCast_fetchCalendar"
    const val MOMENTS_FOLLOWERS_CHANGE = "ntf_broadCast_momentsFollowersChange"
    const val MOMENTS_MESSAGE_REMINDING = "ntf_broadCast_momentsMessageReminding"
    const val THEME_CHANGE = "ntf_broadCast_theme_change" // 主题变化
}
