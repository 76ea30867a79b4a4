/*
 * Holds the route path strings that modules use to reach each other's pages and providers through
 * ARouter, as compile-time constants on a single companion object. Every value starts with a slash
 * and has at least two segments, which is the shape ARouter expects. ARouter takes the first
 * segment as the group unless one is given explicitly, so the path, not the constant's name,
 * decides the group. FLUTTER_ADD_PARTICIPANTS, for example, resolves under contact. A caller and
 * its target meet only through an equal string, so the compiler cannot catch a mismatch. Every
 * value here is distinct, and a new one must stay distinct.
 */
package com.ixtavan.tata.common.provider

/**
 * Serves only as a holder; all values live on the companion, so callers write RouterPath.NAME
 * without creating an instance.
 */
class RouterPath {
    /**
     * Each member is a const val, so it is a compile-time string that can be used as an annotation
     * argument and is inlined at each use site. Code that uses a value therefore has to be
     * recompiled to see a changed string.
     */
    companion object {

        /**
         * Opens the app group, which also holds APP_IM_TO_RN, APP_STARTUP, APP_BOTTOM_BAR and
         * APP_NOTIFICATION. These five paths share the first segment "app" and so load as one
         * group.
         */
        const val MAIN = "/app/main"

        /**
         * The me group holds this path and every ME_ constant except ME_RED_PACKET_RECORD. That
         * path begins with /message, so it falls in the message group despite its prefix.
         */
        const val ME = "/me/main"

        /**
         * Only this path and VIDEO_MEETING use the workbench group. The WORKSPACE_ constants use a
         * separate workspace group, so the two spellings are not interchangeable.
         */
        const val WORKBENCH = "/workbench/main"

        /**
         * Paths are compared as exact strings, so case matters. This segment is all lowercase,
         * while SYSTEMNUM and SERVICENUM below keep upper case and must be written that way by
         * every caller.
         */
        const val VIDEO_MEETING = "/workbench/videomeeting"

        /**
         * 组件选择
         */
        const val SELECT_COMPONENT = "/contact/select/component"

        /**
         * 选择会话列表
         */
        const val SELECT_CONVERSATION = "/contact/select/conversation"

        /**
         * 日程
         */
        const val CALENDAR = "/calendar/main"

        /**
         * 新版本的通讯录
         */
        const val CONTACT = "/contact/main"

        /**
         * 通讯录：选择新联系人
         */
        const val CONTACT_NEW_CONTACT = "/contact/newContact"

        /**
         * 通讯录：发送名片转发选择页面
         */
        const val FORWARD_SELECTED_CONTACT = "/contact/forward/selected"

        /**
         * 转发来自网页的消息
         */
        const val FORWARD_MESSAGE_FROM_WEB = "/message/forward_message/fromweb"

        /**
         * 通讯录：全局搜索页面
         */
        const val GLOBAL_SEARCH = "/contact/global/search"

        /**
         * 代办员工选择人员页
         */
        const val TODO_SELECT_CONTACT_ACTIVITY = "/contact/todoSelectContactActivity"

        /**
         * 通讯录：添加企业外部联系人
         */
        const val CONTACT_ADD_EXTERNAL_CONTACT = "/contact/addExternalContact"

        /**
         *工作台-客服列表页
         */
        const val WORKSPACE_CUSTOMER_SERVICE = "/workspace/customer/service"

        /**
         *工作台-已定制列表页
         */
        const val WORKSPACE_SERVICE = "/workspace/service"

        /**
         * 工作台与消息：提供工作台列表的provider
         */
        const val WORKSPACE_APP_PROVIDER = "/workspace/workbenchAppProvider"

        /**
         * msg:消息主页
         */
        const val MESSAGE = "/message/main"

        /**
         * msg: 登录、拉取老版本消息列表的提供者
         */
        const val MESSAGE_IM_LOGIN = "/message/imlogin"

        /**
         * msg:单聊
         */
        const val CHAT_P2P = "/message/p2p"

        /**
         * msg:in session图片预览
         */
        const val MESSAGE_MEDIA = "/message/media"

        /**
         * msg:聊天界面右上角进去的profile
         */
        const val CHAT_P2P_PROFILE = "/message/profile"

        /**
         * msg:选择At的联系人
         */
        const val MESSAGE_AT_CONTACT = "/message/at_contact"

        /**
         * tata-moduleLiveback
         */
        const val LIVE_BACK = "/live/back"

        /**
         * 反馈
         */
        const val MESSAGE_START_FEEDBACK = "/message/feedback"

        /**
         * msg:ai秘书-全文搜索
         */
        const val Message_SEARCH_SESSION_RESULT = "/message/search_session_result"

        /**
         * 团队功能大市场：群应用path
         */
        const val ADVANCED_TEAM_INFO = "/message/advanced/team/info"

        /**
         * 团队功能大市场：群积分
         */
        const val ADVANCED_TEAM_POINT_LIST = "/message/point"

        /**
         * 团队功能大市场：群成员列表
         */
        const val ADVANCED_TEAM_MEMBER_LIST = "/message/advanced/team/member/list"

        /**
         * msg:ai秘书-添加群成员
         */
        const val FLUTTER_ADD_PARTICIPANTS = "/contact/add/participants"

        /**
         * msg:ai秘书-获取flutter统一服务
         */
        const val FLUTTER_PROVIDER = "/flutter/provider"

        /**
         * msg: 文件查看页
         */
        const val FILE_VIEWER = "/message/file_viewer"

        /**
         * msg: 消息模块关于音视频拨打的接口
         */
        const val AUDIO_VIDEO_CALL = "/message/audio_video_call"

        /**
         * msg: 提供读取聊天文件信息的接口
         */
        const val MESSAGE_FILE_VIEWER_PROVIDER = "/message/file_viewer_provider"

        /**
         * Belongs to the message group, the largest group in this object. Constants such as
         * CHAT_P2P, CHAT_TEAM_CHAT, IMAGE_PICKER and MESSAGE_Helper also share its first segment
         * even though their names vary.
         */
        const val MESSAGE_TEXT_AVATAR= "/message/text_avatar"

        /**
         * msg:支付宝扫描结果页面
         */
        const val MESSAGE_TEXT_PICKER_SCAN= "/message/text_picker_scan"

        /**
         * msg:已领取的支付宝和云闪付的识别结果展示页面
         */
        const val MESSAGE_TEXT_PICKER_RESULT= "/message/text_picker_result"

        /**
         * 群消息 message
         */
        const val CHAT_TEAM_CHAT = "/message/team/chat"

        /**
         *图片选择器
         */
        const val IMAGE_PICKER = "/message/image/picker"

        /**
         *消息提醒设置
         */
        const val MESSAGE_NOTIFICATION_STATUS = "/message/notification/status"

        /**
         * msg: im消息外发观察者
         */
        const val MESSAGE_Helper = "/message/message_helper"

        /**
         * msg: 提供反馈用的附加表情
         */
        const val MESSAGE_EMOJI_HELPER = "/message/emoji_helper"

        /**
         * wps打开
         */
        const val WPS_BROWSER = "/common/wps_previewer"

        /**
         *  业务举报接口
         */
        const val MESSAGE_REPORT = "/message/report"

        /**
         * One of four paths in the common group, alongside WPS_BROWSER, NOAH_WEBVIEW and
         * LOCATION_PROVIDER.
         */
        const val JOCKEY_WEBVIEW = "/common/jockey_webview"

        /**
         * noah webview
         */
        const val NOAH_WEBVIEW = "/common/noah_webview"

        /**
         * The only path whose first segment is "report". MESSAGE_REPORT, by contrast, sits under
         * /message and loads with that group.
         */
        const val REPORT_ACC_CC = "/report/addCC"

        /**
         * msg: 个人中心-》设置-》字体大小
         */
        const val MESSAGE_FONT_ZOOM = "/message/font/zoom"

        /**
         *  白板共享标准白板发送消息
         */
        const val MESSAGE_RTC_SHARE = "/message/rtcShareMsg"

        /**
         *  定位：获取定位服务的接口
         */
        const val LOCATION_PROVIDER = "/common/location"

        /**
         *  选择图片以及压缩图片的工具类
         */
        const val MESSAGE_COMPRESS = "/message/compress"

        /**
         * 备注名、昵称 变更
         */
        const val REMARK_NAME_CHANGED_NOTIFY = "/message/remark_name_changed"

        /**
         * AI 有你
         */
        const val AINOTE_LIST = "/ainote/list"

        /**
         * AI 有你--文件夹列表
         */
        const val AINOTE_FOLDER_LIST = "/ainote/folder/list"

        /**
         * AI 有你--编辑
         */
        const val AINOTE_EDIT = "/ainote/edit"

        /**
         * AI 有你--提供者
         */
        const val AINOTE_PROVIDER = "/ainote/provider"

        /**
         * AI有你--长消息
         */
        const val AINOTE_LONG_MESSAGE = "/ainote/longMessage"

        /**
         * AI有你--回收站
         */
        const val AINOTE_RECYCLE_BIN = "/ainote/recycleBin"

        /**
         * 个人中心：提供者
         */
        const val ME_COMMON_PROVIDER = "/me/common/provider"

        /**
         * 快捷群组页
         */
        const val CHAT_REPLY_WALL = "/message/quickwall"

        /**
         * 自定义群管理
         */
        const val Message_GROUP_MANAGER = "/message/group/manager"

        /**
         * 创建群
         */
        const val Message_GROUP_EDIT_CREATER = "/message/group/edit_create"

        /**
         * 从收藏中选择转发的消息
         */
        const val MESSAGE_SEARCH_COLLECTION = "/message/search_collection"

        /**
         * 名片转发给外部人
         */
        const val Message_NAME_CARD = "/message/namecard"

        /**
         * 我的勋章墙
         */
        const val ME_MEDAL_WALL = "/me/medal_wall"

        /**
         * 我的勋章模块 provider
         */
        const val ME_MEDAL_PROVIDER = "/me/medal/provider"

        /**
         * 页面：用户通知
         */
        const val ME_NOTIFICATION = "/me/notification"

        /**
         * 页面：设置
         */
        const val ME_PERSONAL_SETTING = "/me/personal/setting"

        /**
         * 页面：换肤
         */
        const val ME_PERSONAL_THEME = "/me/personal/theme"

        /**
         * 页面：个人信息主页
         */
        const val ME_PERSONAL_INFORMATION = "/me/personal/information"

        /**
         * 页面：个人信息：隐私说明
         */
        const val ME_PERSONAL_PRIVACY = "/me/personal/privacy"

        /**
         * 页面：个人信息：关于
         */
        const val ME_PERSONAL_ABOUT = "/me/personal/about"

        /**
         * 页面：个人信息：个人页面
         */
        const val ME_PERSONAL_HOMEPAGE = "/me/personal/homepage"

        /**
         * 页面：修改个性签名
         */
        const val ME_PERSONAL_EDIT_SIGNATURE = "/me/personal/editsignature"

        /**
         * 页面: 设备和网络
         */
        const val ME_SETTING_NETWORK = "/me/setting/network"

        /**
         * 页面: 清理缓存
         */
        const val ME_SETTING_CLEAR_CACHE = "/me/setting/clearcache"

        /**
         * 页面: 打开debug入口
         */
        const val ME_DEBUG_ENTRANCE = "/me/debug/entrance"

        /**
         * 页面：修改邮箱
         */
        const val ME_CHANGE_EMAIL = "/me/personal/changeemail"

        /**
         * 页面：登录的设备
         */
        const val ME_LOGIN_DEVICE = "/me/login/device"

        /**
         * 页面：余额
         */
        const val ME_BALANCE = "/me/balance"

        /**
         * 页面：余额-交易记录
         */
        const val ME_BALANCE_DEAL = "/me/balance/deal"

        /**
         * 页面：余额-提现
         */
        const val ME_WITHDRAW_MONEY = "/me/withdraw/money"

        /**
         * 页面：余额-账户管理
         */
        const val ME_BALANCE_ACCOUNT = "/me/balance/account"

        /**
         * ME通道：红包记录
         */
        const val ME_RED_PACKET_RECORD = "/message/redpacket/record"

        /**
         * 页面: 用户登录名设置界面
         */
        const val ME_USER_NAME_LOGIN = "/me/username/login"

        /**
         * Belongs to the app group even though it is declared among ME_ constants. Declaration
         * order here has no effect on routing; only the first path segment groups it.
         */
        const val APP_IM_TO_RN = "/app/imToRn"

        /**
         * 价值观 红/黑花
         */
        const val ME_VALUES_FLOWERS = "/me/values/flowers"

        /**
         * 花朵明细 主kpi明细
         */
        const val ME_VALUES_FLOWERS_DETAIL = "/me/values/flowers/detail"

        /**
         * 花朵明细 历史明细
         */
        const val ME_VALUES_FLOWERS_HISTORY = "/me/values/flowers/history"

        /**
         * 页面: 消息收藏
         */
        const val MESSAGE_COLLECTION = "/message/collection"

        /**
         * 页面: 登陆管理
         */
        const val MESSAGE_LOGIN_MANAGER = "/message/login/manager"

        /**
         * 页面: 扫码登录
         */
        const val MESSAGE_SCAN_CODE_LOGIN = "/message/scancode/login"

        /**
         * 页面: 系统消息
         */
        const val SYSTEMNUM = "/message/SYSTEMNUM"

        /**
         * 页面: 服务号消息
         */
        const val SERVICENUM = "/message/SERVICENUM"

        /**
         * 业务模块: zxing
         */
        const val ZXING = "/zxing/main"

        /**
         * 页面: 扫一扫--名片扫描
         */
        const val HW_SCAN = "/hw/scan"

        /**
         * 页面：内部会议
         */
        const val RTC_MEETING = "/rtc/meeting"

        /**
         * 业务模块: rtc
         */
        const val RTC_SERVICE = "/rtc/service"

        /**
         * 业务模块：IM消息提供者，包括：头像，群名称等；
         */
        const val Message_USER_INFO_PROVIDER = "/message/userinfo"

        /**
         * 推送服务
         */
        const val PUSH_SERVICE = "/push/service"

        /**
         * app启动相关页面
         */
        const val APP_STARTUP = "/app/startup"

        /**
         * app底部导航的provider
         */
        const val APP_BOTTOM_BAR = "/app/bottomBar"

        /**
         * app信息弹框
         */
        const val APP_NOTIFICATION = "/app/notification"
    }
}
