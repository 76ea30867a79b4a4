/*
 * Holds constant event id strings and one property key for statistics tracking, grouped into
 * nested objects by area: app-wide events, the message, contact, workbench and me tabs, the bottom
 * tab clicks, and audio and video calls. Each Chinese doc comment names the user action or app
 * state that an id stands for. Callers refer to a value by its group and name, such as
 * HubbleSDKConstant.MeTab.ei_click_mine_qr, so the raw strings stay in this one place.
 */
package com.ixtavan.tata.library.statistics

/**
 * Every value is a const val, so it is copied into each place that uses it when that code is
 * compiled. Code that reads a changed value keeps the old string until it is rebuilt. The event
 * ids are kept as strings and should be compared as text. AvCall holds two kinds of value:
 * numeric-looking event ids, and the short FROM_ labels that describe where a call was started.
 */
object HubbleSDKConstant {

    // 全局事件
    object Event {
        /**
         * 事件id--登录成功
         */
        const val ei_app_login = "6612729006221312"

        /**
         * 事件id--退出登录
         */
        const val ei_app_logout = "6612731405559808"

        /**
         * 事件id--APP进入前台
         */
        const val ei_app_start = "6612727326926848"

        /**
         * 事件id--APP进入后台
         */
        const val ei_app_background = "6612733440256000"

        /**
         * 事件id--APP再次活跃
         */
        const val ei_app_active = "6612735040186368"

        /**
         * 事件id--APP终止运行
         */
        const val ei_app_terminal = "6612736385050624"

        /**
         * 事件id--文件上传
         */
        const val ei_click_file_upload = "7528810942457856"

        /**
         * 事件id--文件下载
         */
        const val ei_click_file_download = "7530680204158976"
    }

    // 消息标签页所有事件
    object MessageTab {
        /**
         * 事件id--点击审批
         */
        const val ei_click_message_approval = "6612468988995584"

        /**
         * 事件id--点击扫一扫
         */
        const val ei_click_message_scan = "6612604477794304"

        /**
         * 事件id--点击发起群聊
         */
        const val ei_click_message_creategroup = "6612605749520384"

        /**
         * 事件id--点击搜索
         */
        const val ei_click_message_search = "6612607095564288"
    }

    // 通讯录标签页所有事件
    object ContactTab {
        /**
         * 事件id--点击搜索
         */
        const val ei_click_addressbook_search = "6612618276136960"

        /**
         * 事件id--点击我的群
         */
        const val ei_click_addressbook_mygroup = "6612612558514176"

        /**
         * 事件id--点击机构
         */
        const val ei_click_addressbook_organization = "6612611403507712"

        /**
         * 事件id--点客服
         */
        const val ei_click_addressbook_service = "6612615294773248"
    }

    // 工作台标签页所有事件
    object WorkBenchTab {
        /**
         * 事件id--点击搜索栏
         */
        const val ei_click_workbench_search = "6612680446011392"

        /**
         * 事件id--点击应用图标
         */
        const val ei_click_workbench_app = "6612673592584192"
    }

    // 个人信息标签页所有事件
    object MeTab {
        /**
         * 事件id--点击二维码
         */
        const val ei_click_mine_qr = "6612684578252800"

        /**
         * 事件id--点击个人信息
         */
        const val ei_click_mine_information = "6612713661163520"

        /**
         * 事件id--点击个性签名
         */
        const val ei_click_mine_signature = "6612712540366848"

        /**
         * 事件id--点击帮助
         */
        const val ei_click_mine_help = "6612714832226304"

        /**
         * 事件id--点击检查更新
         */
        const val ei_click_mine_update = "6612717662398464"

        /**
         * 事件id--点击更多选项
         */
        const val ei_click_mine_option = "6612719548983296"

        /**
         * 事件id--点击我的余额
         */
        const val ei_click_mine_balance = "6612720711264256"
    }

    // 所有标签页事件
    object All {
        /**
         * 事件id--点击tab消息
         */
        const val ei_click_tabmessage = "6623737453897728"

        /**
         * 事件id--点击tab通讯录
         */
        const val ei_click_tabaddressbook = "6623747226298368"

        /**
         * 事件id--点击tab工作台
         */
        const val ei_click_tabworkbench = "6623750502246400"

        /**
         * 事件id--点击tab我的
         */
        const val ei_click_tabmine = "6623757384574976"
    }

    // 所有的通话录事件
    object AvCall {
        /**
         * 事件id--点击呼叫语音
         */
        const val AUDIO_CALL = "7728915767191552"

        /**
         * 事件id--点击呼叫视频
         */
        const val VIDEO_CALL = "7728920885880832"

        // 来源:系统入口指群组
        const val FROM_IM_GROUP = "im_group"

        // 来源:单聊页
        const val FROM_IM_SINGLE = "im_single"

        // 来源: 包含上述场景的名片
        const val FROM_CARD = "card"
    }

    /**
     * SOURCE is a key name, not an event id. Its comment gives it the same source meaning as the
     * FROM_ labels in AvCall, so those labels are the values that pair with it. Any new key of
     * this kind belongs in this group rather than with the event ids.
     */
    object Property {
        /**
         * key--属性值 来源
         */
        const val SOURCE = "lingxi_source"
    }
}
