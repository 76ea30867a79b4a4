package com.ixtavan.tata.common.flutter

/**
 * 注意：附带有参数的路由地址，注意写上成固定变量，不要直接拼接参数在后面
 */
object FlutterRoute {

    /**
     * Fixed routes with no parameters. Per the note above, never append parameters to them.
     */
    fun geTodoHomeUrl(): String {
        return "flutter://todo/home"
    }

    fun geCalendarHomeUrl(): String {
        return "flutter://calendar/home"
    }

    fun geMeetingListUrl(): String {
        return "flutter://trtc/meetingList"
    }
}
