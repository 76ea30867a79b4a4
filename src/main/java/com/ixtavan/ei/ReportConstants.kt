/*
 * Sends analytics events to the GrowingIO SDK and holds the event names and property keys that
 * callers pass to it. A caller picks an event constant and can build its properties with
 * createJSONObject from a map keyed by the matching SUB_, SUBEVENT_ or PROPERTY_ constants. It
 * then hands both to report, which logs them through XLog and tracks them on the shared GrowingIO
 * instance. The companion holds no mutable state, so its functions can be called in any order.
 * Several constants share one string value, so they send the same event or key.
 */
package com.ixtavan.ei

import com.ixtavan.ei.common.utils.XLog
import com.growingio.android.sdk.collection.GrowingIO
import org.json.JSONException
import org.json.JSONObject

/**
 * Has no instance members; everything is reached through the companion, as
 * ReportConstants.report(...) or ReportConstants.browse_course.
 */
class ReportConstants {
    /**
     * The const val members are compile-time constants inlined into Kotlin callers, so a changed
     * value only reaches a caller once that caller is recompiled.
     */
    companion object {

        /**
         * Tracks event with the given properties, or with none when json is null. The event string
         * goes to GrowingIO unchanged, so case and spelling must match exactly:
         * click_pop_up_window and Close_pop_up_window count as unrelated events.
         */
        fun report(event: String, json: JSONObject?) {
            // Logs the same fixed marker line before every event, whatever the arguments.
            XLog.d("注释之前的埋点。。。。。。。。。。。")
            // The safe call prints null when no properties were given, so the log line reads, for
            // example, event : browse_course  json : null.
            XLog.d("Report===>", "event : $event  json : ${json?.toString()}")
            // The return inside let exits report right after the property-carrying track call. An
            // event with json is therefore tracked once and never falls through to the bare track
            // below.
            json?.let { GrowingIO.getInstance().track(event, it); return }
            // Reached only when json is null.
            GrowingIO.getInstance().track(event)
        }

        /**
         * Shorthand for an event without properties; it goes through the same logging and the same
         * null branch as report(event, null).
         */
        fun report(event: String) {
            report(event, null)
        }

        /**
         * JSONObject.put throws JSONException for a value it rejects, such as a NaN or infinite
         * Double. The exception reaches the caller, and no partly built object is returned.
         */
        @Throws(JSONException::class)
        fun createJSONObject(keyAndValue: Map<String, Any>): JSONObject {
            val jsonObject = JSONObject()
            // Map keys are unique, so each key is put once. An empty map yields {}, which is
            // non-null, so report still takes the property-carrying branch for it.
            keyAndValue.forEach { (key, value) ->
                jsonObject.put(key, value)
            }
            return jsonObject
        }

        /****** 学习报告******/
        const val learning_report_request_pop_up = "learning_report_request_pop_up"
        const val learning_report_return_pop_up = "learning_report_return_pop_up"

        /****** 家长验证弹窗******/
        const val pop_up_parent_verification_window = "pop_up_parent_verification_window"
        /**
         * Property key product_page, not an event name. The same literal also backs the other
         * *_product_page constants in this companion, so they all name one property.
         */
        const val pop_up_parent_verification_window_product_page="product_page"

        const val close_parent_verification = "close_parent_verification"

        const val parent_verification_successful = "parent_verification_successful"
        /**
         * Same product_page key, used with the successful-verification event.
         */
        const val parent_verification_successful_product_page ="product_page"

        const val parent_verification_failed = "parent_verification_failed"

        /****** 打点 开始结束视频剪切，音频合成******/
        const val start_uploading_video = "start_uploading_video"
        const val start_compositing_video = "start_compositing_video"
        const val end_composite_video = "end_composite_video"

        const val start_uploading_audio = "start_uploading_audio"
        const val start_synthetic_audio = "start_synthetic_audio"
        const val end_synthetic_audio = "end_synthetic_audio"

        /**
         * Same literals as EVENT_UPLOAD_WORK_VIDEO_SUCCESS and EVENT_UPLOAD_WORK_MUSIC_SUCCESS
         * further down, so either name sends the same event.
         */
        const val upload_work_video_success = "upload_work_video_success"
        const val upload_work_music_success = "upload_work_music_success"

        /****** 打点 普通课购买按钮******/
        const val regular_course_click_buy = "regular_course_click_buy"

        /****** 打点 普通课程页面加载******/
        const val browse_regular_course = "browse_regular_course"

        /****** 打点 点击商品详情页面按钮之后跳转商品详情页面******/
        const val browse_the_commodity_details_page = "browse_the_commodity_details_page"
        /**
         * Again the shared product_page key, here for the commodity details page.
         */
        const val browse_the_commodity_details_page_product_page ="product_page"

        /****** 打点 拉起支付******/
        const val call_native_pay = "call_native_pay"

        const val need_to_request_permission = "need_to_request_permission"

        /****** 打点 扫码失败******/
        const val scan_code_fail = "scan_code_fail"

        /****** 打点 扫码成功******/
        const val scan_code_success = "scan_code_success"

        /****** 打点 购买失败******/
        const val pay_fail = "pay_fail"

        /****** 打点 跳转应用市场******/
        const val jump_to_the_application_market = "jump_to_the_application_market"

        /****** 打点 关闭二维码弹框******/
        const val close_2d_code_window = "close_2d_code_window"

        /**
         * The 打点 header that follows belongs to pop_up_2d_code_window, not to this constant.
         */
        const val start_download_reading = "start_download_reading"
        /****** 打点 弹出二维码的弹框******/

        const val pop_up_2d_code_window = "pop_up_2d_code_window"

        /****** 打点 结算页异常 ******/
        const val error_star_settlement_page = "error_star_settlement_page"
        /**
         * Property key params. sub_start_audio_star_settlement_page and sub_back_to_sessioin_page
         * use the same key, so each of these events carries its payload under params.
         */
        const val sub_error_star_settlement_page = "params"

        /****** 打点 关闭卡片弹框******/
        const val exit_card_dialog = "exit_card_dialog"


        /****** 打点 弹出诗词卡页面******/
        const val pop_up_poetry_card   = "pop_up_poetry_card"
        const val click_the_poetry_card   = "click_the_poetry_card"



        /****** 打点 App后台时间******/
        const val exit_backend = "exit_backend"
        /**
         * Listed under the background-time header but is a separate event with its own name.
         */
        const val app_enter_splash = "app_enter_splash"

        /****** 打点 学习报告弹框******/
        const val finish_star_settlement_page = "finish_star_settlement_page"

        /****** 打点 结算界面音频开始******/
        const val start_audio_star_settlement_page   = "start_audio_star_settlement_page"
        const val sub_start_audio_star_settlement_page = "params"

        /****** 打点 结算界面音频结束******/
        const val finish_audio_star_settlement_page   = "finish_audio_star_settlement_page"

        /****** 打点 正式课->用户视角（总） ******/
        const val successfully_entered_the_container   = "successfully_entered_the_container"
        const val container_loaded_successfully        = "container_loaded_successfully"
        /**
         * Property key for container_loaded_successfully. For example,
         * createJSONObject(mapOf(sub_container_loaded_successfully_time_interval to 1200)) gives
         * {"time_interval":1200}, which report(container_loaded_successfully, that) sends.
         */
        const val sub_container_loaded_successfully_time_interval  = "time_interval"
        const val container_loaded_fail                = "container_loaded_fail"

        /**
         * Same value as EVENT_ENTER_FOLLOW_UP_RESULTS_PAGE, and follow_up_results_page_finish
         * matches EVENT_FOLLOW_UP_RESULTS_PAGE_FINISH, so the lower-case name and the EVENT_ name
         * for each send one event.
         */
        const val enter_follow_up_results_page = "enter_follow_up_results_page"

        const val follow_up_results_page_finish = "follow_up_results_page_finish"



        /****** 打点 点击返回session页面******/
        const val back_to_sessioin_page = "back_to_sessioin_page"
        /**
         * The shared params key again, paired with back_to_sessioin_page.
         */
        const val sub_back_to_sessioin_page = "params"

        const val enter_session_page = "enter_session_page"


        /****** 打点 点击学习报告弹框的X******/
        const val exit_star_settlement_page = "exit_star_settlement_page"

        /****** 打点 点击商城 退出按钮******/
        const val click_exit_commodity_page_button = "click_exit_commodity_page_button"
        const val click_exit_commodity_page_button_product_page = "product_page"

        /****** 打点 退出商城页面******/
        const val exit_commodity_page = "exit_commodity_page"
        const val exit_commodity_page_product_page="product_page"
        /**
         * Property key time_int, not time_interval, so durations for exit_commodity_page go under
         * a different key from the other time properties.
         */
        const val exit_commodity_page_time_int  ="time_int"

        /****** 打点 点击退出按钮，退出详情页******/
        const val click_the_exit_button = "click_the_exit_button"
        const val exit_details_page = "exit_details_page"

        /****** 打点 首页展开按钮******/
        const val click_the_expand_branch_button = "click_the_expand_branch_button"
        const val click_the_expand_branch_button_product_page = "product_page"
        const val click_home_page_expansion_Icon = "click_home_page_expansion_Icon"
        /****** 打点 首页点击弹框******/
        const val click_pop_up_window = "click_pop_up_window"
    /****** 打点 首页弹框******/
        const val  pop_up_window= "pop_up_window"

        /****** 打点 首页点击进入正式课程页******/
        const val click_the_shopping_cart_button = "click_the_shopping_cart_button"
        const val enter_course_page= "enter_course_page"

        /**
         * This and the next constant are two distinct events; which one a caller sends is chosen
         * by the card case noted in the trailing comments.
         */
        const val  finish_net_star_settlement          = "finish_net_star_settlement"            // 无卡
        const val  finish_net_star_settlement_has_card = "finish_net_star_settlement_has_card"   // 有卡

        /****** 打点 准备进入学习报告页面******/
        const val ready_to_enter_learning_report_page = "ready_to_enter_learning_report_page"
        const val enter_the_learning_report_page = "enter_the_learning_report_page"
        /****** 打点 进入结算页******/
        const val enter_the_star_settlement_page = "enter_the_star_settlement_page"

        const val click_the_pay_now_button = "click_the_pay_now_button"             //点击立即支付按钮

        /**
         * Sends the event login_success; nothing in the string itself marks a first login.
         */
        const val EVENT_FIRST_LOGIN = "login_success"
        /**
         * Same key as SUB_EVENT_BIND_MOBILE and SUB_EVENT_VALID_AGE. The VALUE_ constants are
         * values rather than keys, and VALUE_LOGIN, VALUE_BIND_MOBILE_LOGIN and
         * VALUE_VALID_AGE_LOGIN hold one identical literal.
         */
        const val PROPERTY_INMPROVE_INFORMATION_METHOD = "improve_information_method"

        //登陆页
        const val VALUE_LOGIN = "登录页"


        //设置页
        const val VALUE_SETTING = "设置页"

        //绑定手机号
        const val EVENT_BIND_MOBILE =  "bind_mobile_success"
        const val SUB_EVENT_BIND_MOBILE = "improve_information_method"
        const val VALUE_BIND_MOBILE_LOGIN = "登录页"
        /**
         * The only bind-mobile value whose literal differs from the login and settings values.
         */
        const val VALUE_BIND_MOBILE_HOME = "领课弹窗"
        const val VALUE_BIND_MOBILE_SETTING = "设置页"

        const val EVENT_HOME_MISS = "home_miss"
        /**
         * Property key times, also used by SUBEVENT_VIDEO_NOT_SMOOTH_STATISTICS_TIMES.
         */
        const val SUB_EVENT_HOME_MISS = "times"

        //完善有效年龄
        const val EVENT_VALID_AGE = "read_valid_age"
        const val VALUE_VALID_AGE_LOGIN = "登录页"
        const val VALUE_VALID_AGE_SETTING = "设置页"
        const val SUB_EVENT_VALID_AGE = "improve_information_method"

        const val EVENT_INFORMATION_FILLED = "read_information_filled"


        const val EVENT_BROWSE_FILL_INFORMATION_PAGE = "read_browse_fill_information_page"

        const val EVENT_ATTEND_CLASS = "read_course_attend_class"
        /**
         * Property key course. Most SUB_ and SUBEVENT_ constants below hold this same literal, so
         * course-level properties share one key across all of these events.
         */
        const val SUB_EVENT_ATTEND_CLASS = "course"

        const val EVENT_BROWSE_COURSE = "browse_course"
        const val EVENT_BROWSE_COURSE_HOMEPAGE = "browse_course_homepage"
        const val EVENT_BROWSE_LEVEL2 = "browse_level2"

        const val EVENT_COURSE_HOMEPAGE_CLICK_COURSE = "course_homepage_click_course"
        const val EVENT_COURSE_HOMEPAGE_CLICK_ADD_MONITOR = "course_homepage_click_add_monitor"
        const val SUB_EVENT_COURSE = "course"
        const val SUB_EVENT_ACTIVITY = "activity"

        const val EVENT_EXPER_COURSE_POPUP = "exper_course_popup"
        const val EVENT_EXPER_COURSE_POPUP_SUCCESS = "exper_course_popup_success"
        const val EVENT_EXPER_COURSE_POPUP_CLICK = "exper_course_popup_click"
        const val SUB_EVENT_STUDY_COURSE = "course"
        /**
         * subject_number is shared with the quit keys for segments, follow-up, recite and
         * listen-poetry.
         */
        const val SUB_EVENT_SUBJECT_NUMBER = "subject_number"
        const val EVENT_REGULAR_COURSE_POPUP = "regular_course_popup"
        const val EVENT_REGULAR_COURSE_POPUP_CLICK ="regular_course_popup_click"

        /**
         * This key starts with a capital P, unlike the lower-case keys around it, and is sent
         * exactly as written.
         */
        const val SUB_EVENT_POSTER_NAME = "Poster_name"

        const val EVENT_HOMEPAG_CLICK_OPEN_MENMBER = "homepag_click_open_menmber"
        const val EVENT_HOMEPAG_CLICK_ACTIVITY_ENTRANCE = "homepag_click_activity_entrance"

        /***** 打点 选择宝宝等级页面 *****/
        const val EVENT_BROWSE_CHOSE_BABY_LEVEL = "browse_chose_baby_level"


        /**
         * Event names with a leading capital, like this one and the next, differ from any
         * lower-case spelling of the same words.
         */
        const val EVENT_CLICK_THE_FINISH_BUTTON   = "Click_the_finish_button"           // 点击完成 按钮
        const val EVENT_CLICK_THE_THINK_AGAIN_BUTTON   = "Click_the_think_again_button" // 点击再想想按钮


        /***** 打点 如果为学习我的课程页面 点击体验课 点击正式课程 点击其他 *****/
        const val SUB_EVENT_FOR_CLICK_COURSE_STATE =  "lock_status"
        const val SUB_EVENT_FOR_CLICK_COURSE   =  "course"
        const val SUB_EVENT_FOR_BROWSE_COURSE  =  "course"


        const val EVENT_CLICK_NON_EXPERIENCE_CLASS = "Click_non_Experience_Class"

        const val EVENT_CLICK_FORMAL_COURSE_PURCHASE_WINDOW ="Click_formal_course_purchase_window"

        const val EVENT_POP_UP_FORMAL_COURSE_PURCHASE_WINDOW = "Pop_up_formal_course_purchase_window"

        /**
         * Same value as click_pop_up_window above; likewise EVENT_POP_UP_WINDOW equals
         * pop_up_window.
         */
        const val EVENT_CLICK_POP_UP_WINDOW = "click_pop_up_window"

        /**
         * source and entrance_mode here equal SUB_EVENT_POP_UP_WINDOW and
         * SUB_EVENT_POP_UP_WINDOW_ENTRANCE_MODE, so click and show events use identical keys.
         */
        const val SUB_EVENT_CLICK_POP_UP_WINDOW = "source"

        const val SUB_EVENT_CLICK_POP_UP_WINDOW_ENTRANCE_MODE = "entrance_mode"

        const val EVENT_POP_UP_WINDOW = "pop_up_window"
        const val SUB_EVENT_POP_UP_WINDOW = "source"
        const val SUB_EVENT_POP_UP_WINDOW_ENTRANCE_MODE = "entrance_mode"

        /***** 打点 放弃购买弹框 *****/
        const val EVENT_GIVE_UP_BUYING_POPUP ="give_up_buying_popup"

        /**
         * Keys picture_number and time_interval, used together with the pop-up window keys above.
         */
        const val SUB_EVENT_POP_UP_WINDOW_PICTURE_NUMBER = "picture_number"
        const val SUB_EVENT_POP_UP_WINDOW_TIME_INTERVAL  = "time_interval"

        //  弹框关闭
        const val CLOSE_POP_UP_WINDOW   =  "Close_pop_up_window"
        /**
         * Same literal as CLOSE_POP_UP_WINDOW; either name sends Close_pop_up_window.
         */
        const val Close_pop_up_window   =  "Close_pop_up_window"

        const val CLICK_ACTIVITY_BUTTON = "Click_activity_button"
        const val CLICK_ADD_FRIENDS_BUTTON = "Click_add_friends_button"
        const val CLICK_ADD_FRIENDS_WINDOW = "Click_add_friends_window"
        const val CLICK_THE_REPLAY_BUTTON = "Click_the_replay_button"
        /**
         * Capitalised Click_the_shopping_cart_button, a different event from
         * click_the_shopping_cart_button defined earlier.
         */
        const val CLICK_THE_SHOPPING_CART_BUTTON = "Click_the_shopping_cart_button"
        const val CLICK_THE_VIDEO_VIEW_DETAILS_BUTTON = "Click_the_video_view_details_button"

        //  点击邀请
        const val EVENT_CLICK_INVITE               =   "click_invite"
        const val SUB_EVENT_CLICK_INVITE           =   "course"

        //  客服弹框
        const val POP_UP_CUSTOMER_SERVICE_WINDOW   =  "pop_up_customer_service_window"


        const val EVENT_FINISH_OPENING_ANIMATION = "finish_opening_animation"
        const val EVENT_SKIP_OPENING_ANIMATION = "skip_opening_animation"
        /**
         * time_interval key used with skip_opening_animation.
         */
        const val SUB_EVENT_SKIP_OPENING_ANIMATION = "time_interval"

        const val EVENT_START_POEM_JOURNEY = "start_poem_journey"

        const val EVENT_POETRY_HOMEPAGE_CLICK_BANNER = "poetry_homepage_click_banner"
        const val EVENT_POETRY_HOMEPAGE_CLICK_CHINESE = "poetry_homepage_click_chinese"

        const val EVENT_BROWSE_POETRY_HOMEPAGE = "browse_poetry_homepage"
        const val EVENT_BROWSE_LOGIN_BIND_MOBILE = "browse_login_bind_mobile"
        const val EVENT_SKIP_LOGIN_BIND_MOBILE = "skip_login_bind_mobile"

        const val EVENT_CLICK_PERSONALIZED_POSTER_BUTTON = "Click_personalized_poster_button"

        const val EVENT_BROWSE_POSTER_MAKING_PAGE   =  "browse_poster_making_page"
        /**
         * These two have no EVENT_ prefix but are event names just like the one above.
         */
        const val BROWSE_POSTER_EDIT_PAGE     =  "browse_poster_edit_page"
        const val CLICK_SHARE_POSTER_BUTTON    =  "Click_share_poster_button"



        /**
         * Keys segment and lock_status for click_segment; course comes from
         * SUB_EVENT_CLICK_SEGMENT_COURSE.
         */
        const val SUB_EVENT_CLICK_SEGMENT_SEGMENT  =  "segment"
        const val SUB_EVENT_CLICK_SEGMENT_LOCK_STATUS  =  "lock_status"

        const val EVENT_CLICK_SEGMENT  =  "click_segment"
        const val SUB_EVENT_CLICK_SEGMENT_COURSE  =  "course"

        /**
         * 核心功能模块点击事件
         */
        const val EVENT_CLICK_RECITE = "click_recite"
        const val SUB_EVENT_CLICK_RECITE_COURSE = "course"
        /**
         * 结业上传的作品视频成功事件
         */
        const val EVENT_UPLOAD_WORK_VIDEO_SUCCESS = "upload_work_video_success"
        /**
         * EVENT_UPLOAD_WORK_VIDEO_SUCCESS is the same literal as upload_work_video_success; this
         * key adds course to it.
         */
        const val SUB_EVENT_UPLOAD_WORK_VIDEO_SUCCESS = "course"
        /**
         * 结业上传的作品音频成功事件
         */
        const val EVENT_UPLOAD_WORK_MUSIC_SUCCESS = "upload_work_music_success"
        /**
         * Same course key, spelled SUBEVENT without the second underscore.
         */
        const val SUBEVENT_UPLOAD_WORK_MUSIC_SUCCESS = "course"

        //绘本
        const val EVENT_CLICK_PICTURE_BOOK = "click_picture_book"
        const val SUB_EVENT_CLICK_PICTURE_BOOK = "course"

        //学习报告
        const val EVENT_BROWSE_STUDY_REPORT = "browse_study_report"
        const val EVENT_STUDY_REPORT_CLICK_OPEN_COURSE = "study_report_click_open_course"
        const val EVENT_STUDY_REPORT_CLICK_SHARE = "study_report_click_share"
        const val EVENT_STUDY_REPORT_CLICK_SHARE_CIRCLE = "study_report_click_share_circle"
        const val EVENT_STUDY_REPORT_CLICK_SHARE_FRIEND = "study_report_click_share_friend"
        const val EVENT_STUDY_REPORT_CLICK_WECHAT_NOTICE = "study_report_click_wechat_notice"

        //点击分享回执好友
        const val EVENT_WORK_VIDEO_CLICK_SHARE_FRIEND = "work_video_click_share_friend"

        //点击分享回执朋友圈
        const val EVENT_WORK_VIDEO_CLICK_SHARE_CIRCLE = "work_video_click_share_circle"

        //进入环节
        const val EVENT_ENTER_SEGMENT = "enter_segment"
        const val SUB_EVENT_ENTER_SEGMENT_COURSE = "course"
        /**
         * Key segment, sent with course for enter_segment.
         */
        const val SUB_EVENT_ENTER_SEGMENT_SEGMENT = "segment"
        
        const val EVENT_POP_UP_THE_RETENTION_WINDOW = "Pop_up_the_retention_window"
        const val SUB_EVENT_POP_UP_THE_RETENTION_WINDOW_COURSE = "course"
        const val SUB_EVENT_POP_UP_THE_RETENTION_WINDOW_SEGMENT = "segment"

        //结束环节
        const val EVENT_FINISH_SEGMENT = "finish_segment"
    
        //退出环节
        const val EVENT_QUIT_SEGMENT = "quit_segment"
        const val SUB_EVENT_QUIT_SEGMENT_COURSE = "course"
        const val SUB_EVENT_QUIT_SEGMENT_SEGMENT = "segment"
        const val SUB_EVENT_QUIT_SEGMENT_SUBJECT_NUMBER = "subject_number"
        /**
         * time_interval is the same key used for skip_opening_animation and the pop-up window.
         */
        const val SUB_EVENT_QUIT_SEGMENT_TIME_INTERVAL = "time_interval"

        const val EVENT_FINISH_CLASS = "finish_class"
        const val SUB_EVENT_FINISH_CLASS = "course"
    
        const val EVENT_CARD_LIST_CLICK_CARD = "card_list_click_card"
        const val SUB_EVENT_CARD_LIST_CLICK_CARD = "course"
    
        /****** 打点 支付页挽留弹框******/
        const val EVENT_POP_UP_PAYMENT_PAGE_RETENTION_WINDOW = "Pop_up_payment_page_retention_window"

        /****** 打点 点击继续购买部分******/
        const val EVENT_CLICK_CONTINUE_PURCHASE_BUTTON = "Click_continue_purchase_button"

        /****** 打点 支付挽留弹框******/
        const val EVENT_POP_UP_PAY_RETENTION_WINDOW = "Pop_up_pay_retention_window"

        /****** 记忆盒子游戏  ******/
        const val EVENT_ENTER_MEMORY_BOX_GAME = "enter_memory_box_game"
        const val EVENT_FINISH_MEMORY_BOX_GAME = "finish_memory_box_game"
        const val EVENT_QUIT_MEMORY_BOX_GAME = "quit_memory_box_game"
        const val EVENT_BROWSE_MEMORY_BOX_PAGE = "browse_memory_box_page"
        /**
         * Five separate events cover the memory box game and its page, each with no key of its own
         * here.
         */
        const val EVENT_MEMORY_BOX_PAGE_CLICK_BEGIN = "memory_box_page_click_begin"

        /****** 绘本入口页  ******/
        const val EVENT_BROWSE_PICTURE_BOOK_ENTRY_PAGE = "browse_picture_book_entry_page"
        const val SUB_EVENT_BROWSE_PICTURE_BOOK_ENTRY_PAGE = "course"
    
        const val EVENT_PICTURE_BOOK_ENTRY_PAGE_CLICK_TRY = "picture_book_entry_page_click_try"
        const val SUB_EVENT_PICTURE_BOOK_ENTRY_PAGE_CLICK_TRY = "course"

        const val EVENT_PICTURE_BOOK_ENTRY_PAGE_CLICK_READ = "picture_book_entry_page_click_read"
        const val SUB_EVENT_PICTURE_BOOK_ENTRY_PAGE_CLICK_READ = "course"

        const val EVENT_QUIT_READ_PICTURE_BOOK = "quit_read_picture_book"
        const val EVENT_ENTER_PICTURE_BOOK = "enter_picture_book"
        const val SUB_EVENT_ENTER_PICTURE_BOOK = "course"

        const val EVENT_FINISH_DRAW = "finish_draw"
        const val SUB_EVENT_FINISH_DRAW = "course"

        /****** 跟读  ******/

        /**
         * 启动跟读课程
         */
        const val EVENT_CLICK_FOLLOW_UP = "click_follow_up"
        const val SUB_EVENT_CLICK_FOLLOW_UP_COURSE = "course"

        /**
         * 完成跟读课程
         */
        const val EVENT_FINISH_FOLLOW_UP = "finish_follow_up"
        const val SUB_EVENT_FINISH_FOLLOW_UP_COURSE = "course"

        /**
         * 退出跟读课程
         */
        const val EVENT_QUIT_FOLLOW_UP = "quit_follow_up"
        const val SUB_EVENT_QUIT_FOLLOW_UP_COURSE = "course"
        /**
         * subject_number is sent along with course when follow-up is quit.
         */
        const val SUB_EVENT_QUIT_FOLLOW_UP_SUBJECT_NUMBER = "subject_number"

        /****** 诗词部分  ******/
        /**
         * 启动诗词课程
         */
        const val EVENT_CLICK_POERTY = "click_poetry"
        const val SUB_EVENT_CLICK_POERTY_COURSE = "course"

        /**
         * 完成诗词课程
         */
        const val EVENT_FUNISH_RECITE = "finish_recite"
        const val SUB_EVENT_FUNISH_RECITE_COURSE = "course"


        /**
         * 退出诗词课程
         */
        const val EVENT_QUIT_RECITE = "quit_recite"
        const val SUB_EVENT_QUIT_RECITE_COURSE = "course"
        const val SUB_EVENT_QUIT_RECITE_SUBJECT_NUMBER = "subject_number"


        /****** 听读部分  ******/

        /**
         * 启动诗词课程
         */
        const val EVENT_CLICK_LISTEN_POETRY = "click_listen_poetry"
        /**
         * Values in this section are listen_poetry events, distinct from the click_poetry and
         * recite events above.
         */
        const val SUB_EVENT_CLICK_LISTEN_POETRY_COURSE = "course"

        /**
         * 完成诗词课程
         */
        const val EVENT_FINISH_LISTEN_POETRY= "finish_listen_poetry"
        const val SUB_EVENT_FINISH_LISTEN_POETRY_COURSE = "course"



        /**
         * 退出诗词课程
         */
        const val EVENT_QUIT_LISTEN_POETRY= "quit_listen_poetry"
        const val SUB_EVENT_QUIT_LISTEN_POETRY_COURSE = "course"
        const val SUB_EVENT_QUIT_LISTEN_POETRY_SUBJECT_NUMBER = "subject_number"


        /****** 我的记录 视频  ******/
        const val EVENT_BROWSE_WORK_VIDEO = "browse_work_video"

        const val EVENT_WORK_VIDEO_CLICK_SHARE = "work_video_click_share"


        /****** 看动画  ******/
        const val SUB_EVENT_FINISH_SEGMENT_SEGMENT = "segment"
        const val SUB_EVENT_FINISH_SEGMENT_COURSE = "course"
        /**
         * Key score, sent with segment and course on finish_segment.
         */
        const val SUB_EVENT_FINISH_SEGMENT_SCORE = "score"


        const val EVENT_ENTER_NETWORK_ERROR_PAGE = "enter_network_error_page"   // 进入网络错误页面
        const val SUB_EVENT_ENTER_NETWORK_ERROR_PAGE_COURSE =  "course"
        /**
         * Key condition, also used by SUBEVENT_VIDEO_NOT_SMOOTH_STATISTICS_CONDITION.
         */
        const val SUB_EVENT_ENTER_NETWORK_ERROR_PAGE_CONDITION =  "condition"


        const val EVENT_VIDEO_NOT_SMOOTH = "video_not_smooth"      // 视频不流畅
        const val SUB_EVENT_VIDEO_NOT_SMOOTH_COURSE =  "course"
        const val SUB_EVENT_VIDEO_NOT_SMOOTH_SEGMENT=  "segment"
        /**
         * Key time, shared with SUBEVENT_VIDEO_NOT_SMOOTH_STATISTICS_TIME.
         */
        const val SUB_EVENT_VIDEO_NOT_SMOOTH_TIME   =  "time"


        const val EVENT_VIDEO_NOT_SMOOTH_STATISTICS = "video_not_smooth_statistics" // 视频不流畅统计
        /**
         * The statistics event reuses the plain times, course, time, condition and segment keys
         * rather than keys of its own.
         */
        const val SUBEVENT_VIDEO_NOT_SMOOTH_STATISTICS_TIMES = "times"             // 次数
        const val SUBEVENT_VIDEO_NOT_SMOOTH_STATISTICS_COURSE = "course"           //课程
        const val SUBEVENT_VIDEO_NOT_SMOOTH_STATISTICS_TIME = "time"               //时间
        const val SUBEVENT_VIDEO_NOT_SMOOTH_STATISTICS_CONDITION = "condition"     //条件
        const val SUBEVENT_VIDEO_NOT_SMOOTH_STATISTICS_SEGMENT = "segment"         //段


        /**
         * Sent with the course key on the next line.
         */
        const val EVENT_DOWNLOAD_RESOURCE_PACKAGE_SUCCESS = "download_resource_package_success" // 资源包下载成功
        const val SUB_EVENT_DOWNLOAD_RESOURCE_PACKAGE_SUCCESS_COURSE =  "course"

        /**
         * Same value as enter_follow_up_results_page.
         */
        const val EVENT_ENTER_FOLLOW_UP_RESULTS_PAGE = "enter_follow_up_results_page"
        const val SUBEVENT_ENTER_FOLLOW_UP_RESULTS_PAGE = "course"

        const val EVENT_FOLLOW_UP_RESULTS_PAGE_FINISH = "follow_up_results_page_finish"
        const val SUBEVENT_FOLLOW_UP_RESULTS_PAGE_FINISH = "course"

        const val EVENT_LOTTIE_FOLDER_EMPTY_EXCEPTION = "lottie_folder_empty_exception"
        /**
         * Key source, the same literal as the pop-up window source keys.
         */
        const val SUB_LOTTIE_FOLDER_EMPTY_EXCEPTION_SOURCE = "source"

        /**
         * The tracked value is Open_SMS_link, with a leading capital.
         */
        const val EVENT_OPEN_APP_FROM_SMS = "Open_SMS_link"

    }
}
