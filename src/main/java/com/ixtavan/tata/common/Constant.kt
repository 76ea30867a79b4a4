/*
 * Gathers the app's shared constants in one companion object: keys for intent extras and stored
 * message fields, integer type and request codes, size and count limits, dialog tags and format
 * strings. Every member is const or @JvmField, so each compiles to a static field that Java code
 * reads as Constant.NAME without going through Companion.
 */
package com.ixtavan.tata.common

/**
 * 存储时的key
 */

class Constant {
    companion object {
        const val DEFAULT_VALUE = -1


        /**
         * Byte limit of 4 × 1024 × 1024 × 1024 = 4294967296, which is 2^32 and exceeds Int, hence
         * the Long literal.
         */
        @JvmField
        val LIMIT_FILE_SIZE = 4294967296L //文件最大文件上限4G

        /**
         * 20 × 1024 × 1024 = 20971520 bytes, small enough to stay an Int, unlike the file and
         * video limits.
         */
        @JvmField
        val LIMIT_PIC_LOCAL_SUPPORT_SIZE = 20971520 //20M，图片上限20M

        /**
         * 20 × 1024 × 1024 × 1024 = 21474836480 bytes, far past the Int maximum, so it must stay a
         * Long.
         */
        @JvmField
        val LIMIT_VIDEO_LOCAL_SUPPORT_SIZE = 21474836480L //20971520 * 1024， 视频上限20G

        /**
         * Same 20971520-byte value as LIMIT_PIC_LOCAL_SUPPORT_SIZE, but a separate field, so
         * changing one leaves the other as it is.
         */
        @JvmField
        val LIMIT_IMAGE_SIZE = 20971520 //图片上限20M

        /**
         * 60 × 1024 × 1024 = 62914560 bytes; the 61440 in the note is the same limit in kilobytes,
         * since 61440 × 1024 = 62914560.
         */
        @JvmField
        val LIMIT_WPS_SUPPORT_SIZE = 62914560 //61440, wps文件上限60M

        /**
         * Counts characters of a push title, not bytes, unlike the size limits above.
         */
        @JvmField
        val LIMIT_PUSH_CONTENT_SIZE = 50 //push标题字数限制

        //pc客户端
        const val PC_LOGIN_TYPE_WINDOWS = "windows"
        const val PC_LOGIN_TYPE_MAC = "mac"

        const val FROM_MOMENTS_PERSONAL = "from_moments_personal"
        const val FROM_MOMENTS = "from_moments"
        const val FROM_MOMENTS_PUBLISH = "from_moments_publish"

        /**
         * 送花记录相关的extras
         */
        const val EXTRAS_VALUES_FLOWERS_CURRENT_MONTH = "extras_values_flowers_current_month"
        const val EXTRAS_VALUES_FLOWERS_DISPLAY_NUMBER = "extras_values_flowers_display_number"
        const val EXTRAS_VALUES_FLOWERS_RECORD_IDS = "extras_values_flowers_record_ids"
        const val EXTRAS_VALUES_FLOWERS_TIMESTAMP = "extras_values_flowers_timestamp"
        const val EXTRAS_VALUES_FLOWERS_TITLE = "extras_values_flowers_title"

        /**
         * 会话分组选择的session
         */
        const val SESSION_GROUP_ADD_SESSION = 3


        const val ONLY_SHOW_THIS_PIC = "onlyShowThisPic"

        const val GO_TO_TEAM = "58375"
        //是否是消息为转发消息
        const val IS_FORWARD_MESSAGE = "isForwardMessage"
        //是否是消息为撤回消息
        const val IS_REVOKE_MESSAGE = "isRevokeMessage"
        const val IS_ADD_EXTERNAL_MESSAGE = "isAddExternalMessage"
        //消息为外部群聊拉人消息所关联的用户displayNumber
        const val ADD_EXTERNAL_MESSAGE_IDS = "addExternalMessageIds"

        const val FORWARD_DEFAULT_VALUE = -1
        const val FORWARD_KEY_IS_SINGLE_FORWARD = "isSingleForward"
        const val FORWARD_KEY_IS_MERGE_FORWARD = "isMergeForward"
        const val FORWARD_KEY_SELECT_MSG_LIST = "selectMessageList"

        /**
         * 合并转发 数据传递方式
         */
        const val FORWARD_TYPE_KEY = "request_type"
        /**
         * Values stored under FORWARD_TYPE_KEY to mark where a merge forward's data comes from;
         * the set skips 3, so a value of 3 matches none of them.
         */
        const val FORWARD_TYPE_SYSTEM_SHARE = 1
        const val FORWARD_TYPE_COLLECTION = 2
        const val FORWARD_TYPE_CHAT_DETAIL = 4
        const val FORWARD_TYPE_PROFILE = 5
        const val FORWARD_TYPE_SHARE_MEETING = 6

        /**
         * 选择会话类型
         */
        const val SESSION_TYPE = "sessionType"

        /**
         * 删除的消息列表条数限制
         */
        const val SELECT_MORE_DELETE_MAX = 9

        /**
         * 多选框最大选项设置
         */
        const val SELECT_MORE_MAX_NUMBER = 99

        /**
         * 红包对话框的tag
         */
        const val RED_PACKET_DIALOG_FRAGMENT_TAG = "RedPacketPayDialogFragment"

        /**
         * 转账消息
         */
        //受到单聊红包
        const val TRANSACTION_TYPE_RECEIVED_P2P_RED_PACKET = 4
        //发出单聊红包
        const val TRANSACTION_TYPE_SEND_P2P_RED_PACKET = 5
        //收到群红包
        const val TRANSACTION_TYPE_RECEIVED_TEAM_RED_PACKET = 2
        //发出群红包
        const val TRANSACTION_TYPE_SEND_TEAM_RED_PACKET = 3
        //红包过期（单聊）
        const val TRANSACTION_TYPE_P2P_RED_PACKET_OVERTIME = 7
        //红包过期（群聊）
        const val TRANSACTION_TYPE_TEAM_RED_PACKET_OVERTIME = 6
        //提现
        const val TRANSACTION_TYPE_WITHDRAW = 1

        /**
         * 用户头像编辑
         */
        const val REQUEST_CODE_TEAM_AVATAR = 101
        /**
         * Distinct request codes let the result callback tell an edit of the team avatar (101)
         * from an edit of the user's own avatar (102).
         */
        const val REQUEST_CODE_MY_AVATAR = 102

        const val KEY_AVATAR_URL = "avatarUrl"
        const val KEY_AVATAR_THUMB_URL = "avatarThumbUrl"
        const val KEY_FRIEND_NUMBER = "friendDisplayNumber"
        const val KEY_SELECTED_SESSION_LIST = "selectedSessionList"

        /**
         * Values placed under KEY_LOOK_TYPE to say whose picture is viewed: 0 for the team icon, 1
         * for another user's avatar and 2 for the user's own.
         */
        const val LOOK_TYPE_TEAM_ICON = 0
        const val LOOK_TYPE_USER_AVATAR = 1
        const val LOOK_TYPE_MY_AVATAR = 2
        const val KEY_LOOK_TYPE = "lookType"

        /**
         * 申请离职失败消息标记
         * 标记
         * key:resignation_fail_message_key
         * value:true
         */
        const val RESIGNATION_FAIL_MESSAGE_KEY = "resignation_fail_message_key"
        /**
         * Flag values are the string "true", not a Boolean, so readers must compare the stored
         * text with these constants.
         */
        const val RESIGNATION_FAIL_MESSAGE_VALUE = "true"
        const val ANTI_SPAM_HIT_MESSAGE_KEY = "anti_spam_hit_message_key"
        const val ANTI_SPAM_HIT_MESSAGE_VALUE = "true"

        //反垃圾提示文本
        const val ANTI_SPAM_TIP_MESSAGE_KEY = "anti_spam_tip_message_key"

        /**
         * 透传消息类型
         */
        const val THREAD_COUNT_MESSAGE_KEY = "thread_count_message_key"

        //uuid
        const val THREAD_MSG_UUID = "threadMsgUuid"


        //跳转外部群是否是转发消息
        const val IS_SET_TO_FORWARD_DIALOG = "isSetToForwardDialog"

        //待办参与人数限制
        const val TODO_PARTICIPANT_LIMIT = 200

        //状态栏高度
        const val KEY_STATUS_BAR_HEIGHT = "status_bar_height"


        const val ROCK_DIALOG_FRAGMENT_TAG = "AppUpgradeDialogFragment"

        //bugly的标签
        const val BUGLY_TAG_APP =
            194300
        const val BUGLY_TAG_AVCALL =
            193874
        const val BUGLY_TAG_VIDEO_MEETING =
            194281
        const val BUGLY_TAG_UNKNOWN =
            -1

        //原文
        const val ORIGINAL_CONTENT = "originalContent"
        const val NOT_ACTIVE_ORIGINAL_CONTENT = "notActiveOriginalContent"
        const val NOT_ACTIVE_TIP_UUID = "notActiveTipMsgUuid"

        const val KEY_PRIVACY_LINK =
                "https://docs.example/detail/privacy"
        const val KEY_SERVICE_LINK =
                "https://docs.example/detail/service"


        /**
         * Company category codes, with a distinct Int from 1 to 4 for each kind.
         */
        const val COMPANY_TYPE_GAOTU = 1
        const val COMPANY_TYPE_TUTU = 2
        const val COMPANY_TYPE_EXTERNAL = 3
        const val COMPANY_TYPE_PERSONAL = 4

        const val LOCAL_VIRTUAL_MSG = "tataVirtualMsg"

        /**
         *UA的一些配置
         */
        const val ROCK_TOGGLE_NAME_PROD = "version_control_android"
        /**
         * The production and non-production toggle names hold the same string, so choosing between
         * them by environment yields the same name.
         */
        const val ROCK_TOGGLE_NAME_NO_PROD = "version_control_android"
        const val ROCK_NAMES_SPACE = "ei"

        /**
         * Format patterns with one %s slot for a single string argument; for example
         * String.format(USER_AGENT, v) yields LingXi-android-ei- followed by v, and the other
         * pattern only lacks the LingXi- prefix.
         */
        const val USER_AGENT_WITHOUT_LOGIN = "android-ei-%s"
        const val USER_AGENT = "LingXi-android-ei-%s"

        const val FROM_CREATE_PERSONAL_SCHEDULE = "createPersonalSchedule"
        const val FROM_CREATE_TEAM_SCHEDULE = "createTeamSchedule"
        const val FROM_VIEW_SCHEDULE_DETAIL = "viewScheduleDetail"

        /**
         * 文字联网识别
         */
        const val TEXT_PICKER_FROM_AI_NOTE = "text_picker_from_ai_note"
        const val TEXT_PICKER_FROM = "text_picker_from"
        const val ORIGINAL_PIC_INFO = "originalPicInfo"
        const val ORIGINAL_PIC_WITH_TEXT_INFO = "originalPicWithTextInfo"
        const val TEXT_PICKER_IMAGE_PATH = "text_picker_image_path"
        const val TEXT_PICKER_RESULT_TEXT = "text_picker_result_text"
        const val AI_SHOW_SCAN = "ai_text_picker_show_scan"
        const val ORIGINAL_LONG_TEXT_DOCUMENT_Id = "original_long_text_document_id"

        /**
         * 本地问候消息
         */
        const val TATA_LOCAL_GREETING_UUID_PREFIX = "tata-local-greeting-v1-"
        const val TATA_GREETING_VIRTUAL = "tataGreetingVirtual"

        const val departmentNumber = ""
    }
}
