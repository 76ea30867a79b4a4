/*
 * Defines string keys and integer codes named for use as Intent extras: a numeric sourceCome code
 * for where a screen was opened from, plus keys for a URL, gift name, payment origin, course data
 * and user type.
 */
package com.ixtavan.ei

class IntentConstants {
    companion object {
        const val sourceCome_extend_subject = 0x01//拉新
        const val sourceCome_share_poem_card_icon_click = 0x02
        const val sourceCome_share_poem_card_guide_click = 0x03//分享有礼浮窗点击
        const val sourceCome_expand_cate = 0x04
        const val sourceCome_rn_webview = 0x06
        const val sourceCome_rn_download = 0x07
        const val intent_extend_subject_sourceCome = "sourceCome"
        const val intent_extend_subject_url = "intent_extend_subject_url"

        /**
         * Same "giftName" string as PAY_ACTIVITY_KEY_GIFT_NAME, so either constant reads and
         * writes the same extra.
         */
        const val intent_parent_dialog_gift_Name = "giftName"
        const val PAY_ACTIVITY_KEY_GIFT_NAME = "giftName"

        const val PAY_FROM = "from"

        const val PAY_ACTIVITY_KEY_URL = "url"

        const val MEMORY__ACTIVITY_COURSE_MAP = "course_map"
        const val MEMORY__ACTIVITY_COURSE_DATA = "course_data"

        const val MEMORY_USER_TYPE = "userType"
        const val MEMORY_USER_NORMAL = 1 //普通用户
        const val MEMORY_USER_WALK_THROUGH = 2 //成人用户
    }
}
