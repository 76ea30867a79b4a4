/*
 * Holds a notification payload: a body and a time, both null until Gson fills them from the "body"
 * and "time" keys. The companion keeps the change-type codes, device origin tags and event name
 * strings that callers compare incoming data against; the class itself never reads them. It
 * implements Serializable, so a non-null body can only be written by Java serialization if its
 * type is serializable too.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class NotificationData : Serializable {
    /**
     * Change-type codes run from 1 to 6: add, update, delete and sort a contacts group, then add
     * or remove a session in a group.
     */
    companion object {
        /**
         * 新增通讯录组
         */
        const val CHANGE_TYPE_ADD_GROUP = 1

        /**
         * 更新通讯录组
         */
        const val CHANGE_TYPE_UPDATE_GROUP = 2

        /**
         * 删除通讯录组
         */
        const val CHANGE_TYPE_DELETE_GROUP = 3

        /**
         * 通讯录组排序
         */
        const val CHANGE_TYPE_SORT_GROUP = 4

        /**
         * 通讯录组新增会话
         */
        const val CHANGE_TYPE_GROUP_ADD_SESSION = 5

        /**
         * 通讯录组删除会话
         */
        const val CHANGE_TYPE_GROUP_DELETE_SESSION = 6

        /**
         * 来自手机设备
         */
        const val FROM_DEVICE_PHONE = "m"

        /**
         * 来自PC设备
         */
        const val FROM_DEVICE_PC = "pc"


        @JvmStatic
        val personal_setting_update = "personal_setting_update"
        /**
         * oa审批的提醒通知
         */
        @JvmStatic
        val oa_approve_update = "oa_approve_update"
        /**
         *  功能：消息侧边栏数据提取页面
         */
        @JvmStatic
        val lingxi_salvage_log = "lingxi-salvage-log"
        /**
         * 功能：新增搜卡片api回调
         */
        @JvmStatic
        val ei_card_click = "ei_card_click"
        /**
         * 群组功能开启通知
         */
        @JvmStatic
        val session_group_enable = "session_group_enable"
        /**
         * 群组功能操作通知
         */
        @JvmStatic
        val session_group_update = "session_group_update"
        /**
         * 新的联系人的通知
         */
        @JvmStatic
        val external_contact_apply = "external_contact_apply"
        /**
         * 会议通知
         */
        @JvmStatic
        val meeting_user_update = "meeting_user_update"
        /**
         * 焦点视频设置
         */
        @JvmStatic
        val tencent_meeting_focus_video = "tencent_meeting_focus_video"
        /**
         * 会议通知
         */
        @JvmStatic
        val meeting_status_update = "meeting_status_update"
        /**
         * 服务号取消关注
         */
        @JvmStatic
        val service_info_follow_cancel = "service_info_follow_cancel"
        //云会议录制回调事件。
        @JvmStatic
        val meeting_record  = "meeting_record"
        //腾讯会议智能笔记
        @JvmStatic
        val tencent_meeting_intelligent_note = "tencent_meeting_intelligent_note"
        //当日程状态变更时
        @JvmStatic
        val calendar_schedule_change =  "calendar_schedule_change"
        //订阅成功
        @JvmStatic
        val calendar_sub = "calendar_sub"
        //日程变化时
        @JvmStatic
        val calendar_change = "calendar_change"
        /**
         *  功能：主持人移交
         */
        @JvmStatic
        val tencent_meeting_host_transfer = "tencent_meeting_host_transfer"
        /**
         *  功能：待办更改通知
         */
        @JvmStatic
        val todo_unFinished_count_change = "todo_unFinished_count_change"

        //收到鲜花的消息通知
        @JvmStatic
        val flower_count_change = "flower_count_change"
        //圈子接口变化的通知
        @JvmStatic
        val friend_circle_change = "friend_circle_change"
        /**
         * 好友圈粉丝数
         */
        @JvmStatic
        val friend_circle_follower_change = "friend_circle_follower_change"
        //会议管理设定
        @JvmStatic
        val tencent_meeting_settings = "tencent_meeting_settings"
        /**
         *  功能：群应用变更数据
         */
        @JvmStatic
        val application_market_group_change = "application_market_group_change"
        /**
         * event session_redirect_push 会话跳转
         */
        @JvmStatic
        val session_redirect_push = "session_redirect_push"

    }

    /**
     * Stays null when the JSON has no body key.
     */
    @SerializedName("body")
    var body: Body? = null
    /**
     * Boxed Long, so an absent time stays null instead of 0 and callers can tell a missing time
     * from zero.
     */
    @SerializedName("time")
    var time: Long? = null
}
