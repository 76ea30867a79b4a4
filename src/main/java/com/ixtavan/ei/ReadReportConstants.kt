/*
 * Collects analytics event names and property keys, and sends events to GrowingIO. A caller picks
 * an event constant, can build its properties with createJSONObject from a map of property-key
 * constants to values, and passes both to report. report logs the pair and then tracks it on the
 * GrowingIO singleton. The constant values are the exact strings sent, so changing one changes
 * what gets recorded. Several property keys, such as "course", share one string across events.
 */
package com.ixtavan.ei

import com.ixtavan.ei.common.utils.XLog
import com.growingio.android.sdk.collection.GrowingIO
import org.json.JSONObject

class ReadReportConstants {
    companion object {

        const val entrance_mode = "entrance_mode"

        const val read_jump_to_the_application_market = "read_jump_to_the_application_market"

        /**
         * login_success
         */

        const val EVENT_FIRST_LOGIN = "login_success"
        /**
         * Property key shared by the login, bind-mobile and age-check events below; its values are
         * the page labels VALUE_LOGIN and VALUE_SETTING, plus VALUE_BIND_MOBILE_HOME for binding.
         */
        const val PROPERTY_INMPROVE_INFORMATION_METHOD = "improve_information_method"
        const val VALUE_LOGIN = "登录页"
        const val VALUE_SETTING = "设置页"

        /**
         * Logs the event and its properties, then tracks them on the GrowingIO instance. A null
         * json takes the one-argument track, so the event is sent without properties; an empty
         * JSONObject still takes the two-argument path.
         */
        fun report(event: String, json: JSONObject?) {

            // With no properties the template prints "null" in the log.
            XLog.d("Report===>", "event : $event  json : ${json?.toString()}")

            if (json == null) {
                GrowingIO.getInstance().track(event)
            } else {
                GrowingIO.getInstance().track(event, json)
            }
        }

        /**
         * Shortcut for events without properties; it goes through the null branch of report(event,
         * json).
         */
        fun report(event: String) {
            ReadReportConstants.report(event, null)
        }

        /**
         * Copies each map entry into a new JSONObject. With org.json a null value removes the key
         * instead of storing JSON null, so mapOf("course" to "A", "lock_status" to null) gives
         * {"course":"A"}; a non-finite Double such as NaN makes put throw JSONException.
         */
        fun createJSONObject(keyAndValue: Map<String, Any?>): JSONObject {
            val jsonObject = JSONObject()
            for ((key, value) in keyAndValue) {
                jsonObject.put(key, value)
            }
            return jsonObject
        }


        /**
         * 绑定手机号
         */

        const val EVENT_BIND_MOBILE = "bind_mobile_success"
        /**
         * These are aliases, not new strings: bind-mobile uses the same property key and the same
         * login and setting values as the login event.
         */
        const val SUB_EVENT_BIND_MOBILE = PROPERTY_INMPROVE_INFORMATION_METHOD
        const val VALUE_BIND_MOBILE_HOME = "领课弹窗"
        const val VALUE_BIND_MOBILE_LOGIN = VALUE_LOGIN
        const val VALUE_BIND_MOBILE_SETTING = VALUE_SETTING

        /**
         * 年龄校验
         */
        const val EVENT_VALID_AGE = "read_valid_age"
        /**
         * The age check reuses the same key and page values, so changing VALUE_LOGIN or
         * VALUE_SETTING changes all three events.
         */
        const val SUB_EVENT_VALID_AGE = PROPERTY_INMPROVE_INFORMATION_METHOD
        const val VALUE_VALID_AGE_LOGIN = VALUE_LOGIN
        const val VALUE_VALID_AGE_SETTING = VALUE_SETTING

        /**
         * 跳过登录，进入爱阅读后填写信息
         */
        const val EVENT_SKIP_LOGIN_BIND_MOBILE = "skip_login_bind_mobile"

        /**
         * 填写信息
         */

        const val EVENT_INFORMATION_FILLED = "read_information_filled"

        const val EVENT_BROWSE_LOGIN_BIND_MOBILE = "browse_login_bind_mobile"
        const val EVENT_BROWSE_FILL_INFORMATION_PAGE = "read_browse_fill_information_page"


        /**
         * 阅读首页浏览量
         */
        const val read_browse_picture_book_homepage = "read_browse_picture_book_homepage"

        /**
         * 目前会员课程浏览量
         */

        const val read_browse_course_homepage = "read_browse_course_homepage"


        /**
         * 进入绘本
         */

        const val read_enter_picture_book = "read_enter_picture_book"

        /**
         * 阅读网络错误页浏览量
         */

        const val read_enter_network_error_page = "read_enter_network_error_page"
        /**
         * Property keys for read_enter_network_error_page; "course" is the same string used by
         * many events below.
         */
        const val read_enter_network_error_page_course = "course"
        const val read_enter_network_error_page_condition = "condition"

        /**
         * 课程类绘本点击
         */

        const val read_picture_book_homepage_click_picture_book = "read_picture_book_homepage_click_picture_book"
        const val read_picture_book_course = "course"

        /**
         * 完成绘本
         */

        const val read_finish_picture_book = "read_finish_picture_book"

        /**
         * 绘本结果页再来一次点击量
         */

        const val read_picture_book_results_page_click_again = "read_picture_book_results_page_click_again"

        /**
         * 结果页返回首页点击
         */

        const val read_picture_book_results_page_click_back_homepage = "read_picture_book_results_page_click_back_homepage"


        /**
         * 成功扩科激活点击
         */
        const val poems_successful_expansion_and_activation = "poems_successful_expansion_and_activation"

        /**
         * 阅读首页点击扩科Icon
         */

        const val read_click_home_page_expansion_Icon = "read_click_home_page_expansion_Icon"

        /**
         * 点击跳转古诗
         */
        const val click_jump_to_poetry = "click_jump_to_poetry"

        /**
         * 首页弹出新手引导弹窗
         */
        const val read_homepage_pop_up_novice_guide = "read_homepage_pop_up_novice_guide"

        /**
         * 首页点击新手引导
         */
        const val read_homepage_click_novice_guide = "read_homepage_click_novice_guide"

        /**
         * 首页点击开通会员
         */
        const val read_homepage_click_open_member = "read_homepage_click_open_member"

        /**
         * 首页点击家长中心
         */
        const val read_homepage_click_parent_center = "read_homepage_click_parent_center"

        /**
         * 首页点击古诗入口
         */
        const val read_homepage_click_poetry_entrance = "read_homepage_click_poetry_entrance"

        /**
         * 进入家长验证弹窗
         */
        const val read_pop_up_parent_verification_window = "read_pop_up_parent_verification_window"

        /**
         * Related to read_pop_up_parent_verification_window; no property keys are defined for
         * these three events.
         */
        const val read_close_parent_verification = "read_close_parent_verification"

        const val read_parent_verification_failed = "read_parent_verification_failed"

        const val read_parent_verification_successful = "read_parent_verification_successful"


        /**
         * 课程页浏览课程
         */
        const val read_course_browse_course = "read_course_browse_course"
        const val read_course_browse_course_course = "course"

        /**
         * 课程页点击分段
         */
        const val read_course_click_segment = "read_course_click_segment"
        /**
         * The double underscore is only in the constant name; the key that gets sent is plain
         * "lock_status".
         */
        const val read_course_click_segment_course = "course"
        const val read_course_click_segment_segment = "segment"
        const val read_course_click_segment__lock_status = "lock_status"

        /**
         * 进入课程分段
         */
        const val read_course_enter_segment = "read_course_enter_segment"
        const val read_course_enter_segment_course = "course"
        const val read_course_enter_segment_segment = "segment"

        /**
         * 在分段中退出
         */
        const val read_course_quit_segment = "read_course_quit_segment"
        /**
         * Keys for quitting a segment: course, segment, time_interval and subject_number; nothing
         * here fixes the unit or range of the last two.
         */
        const val read_course_quit_segment_course = "course"
        const val read_course_quit_segment_segment = "segment"
        const val read_course_quit_segment_time_interval = "time_interval"
        const val read_course_quit_segment_subject_number = "subject_number"

        /**
         * 首页点击课程入口
         */
        const val read_homepage_click_course_entrance = "read_homepage_click_course_entrance"

        /**
         * 课程首页点击课程
         */
        const val read_course_homepage_click_course = "read_course_homepage_click_course"
        /**
         * "lock_status" here is the same string as the segment click key.
         */
        const val read_course_homepage_click_course_course = "course"
        const val read_course_homepage_click_course_lock_status = "lock_status"


        /**
         * 应用市场跳转
         */

        const val read_pop_up_window = "read_pop_up_window"
        const val read_click_pop_up_window = "read_click_pop_up_window"

        /**
         * 下载绘本资源包
         */

        const val read_download_book_resource_package_success = "read_download_book_resource_package_success"

        /**
         * 课程资源包
         */

        const val read_course_download_resource_package_success = "read_course_download_resource_package_success"
        /**
         * Same "course" key string as the other course events.
         */
        const val read_course_download_resource_package_success_course = "course"

        /**
         * 阅读绘本初始化古诗数据
         */

        const val read_start_download_poetry = "read_start_download_poetry"


    }


}
