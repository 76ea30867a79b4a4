/*
 * Route path strings kept as const vals in a companion object, so they are compile-time constants
 * read as RouterPath.NAME without an instance. Each value starts with a slash and a group segment
 * such as /dialog, /ui, /course or /lianyun, followed by a page name. The BASE and COURSE banners
 * are only visual groupings. Several constants under each banner use other groups, so the group
 * comes from the string itself, not from the banner above it.
 */
package com.ixtavan.ei.common.provider

/**
 * description : 路由跳转路径配置
 */
class RouterPath {
    companion object {
        /**
         * ********  BASE *********
         */

        const val PAY_DIALOG = "/dialog/PayDialogFragment"

        const val UPGRADE_EQUITY_DIALOG = "/dialog/UpgradeEquityDialog"

        const val PAY_CANCEL_DIALOG = "/dialog/PayCancelDialogFragment"

        const val BADGE_DIALOG = "/dialog/BadgeDialogFragment"

        const val COUPON_DIALOG = "/dialog/CouponDialogFragment"

        const val CUSTOMER_SERVICE_DIALOG = "/dialog/CustomerServiceDialogFragment"

        const val PERMISSION_DIALOG = "/dialog/PermissionDialogFragment"

        const val HELP_DIALOG = "/dialog/HelpDialogFragment"

        const val VIP_INVITE_SUCCESS_DIALOG = "/dialog/VipInviteSuccessFragment"

        const val VIP_INVITE_DOING_DIALOG = "/dialog/VipInviteDoingFragment"

        const val WEI_XIN_SCAN_DIALOG = "/dialog/WeiXinScanDialogFragment"

        const val CHECK_PUSH_DIALOG = "/dialog/CheckPushDialog"

        /**
         * This is the only route in the /common_dialog group. The other dialog constants sit under
         * /dialog, or under /card for CARD_DIALOG_FRAGMENT.
         */
        const val COMMON_STYLE_DIALOG = "/common_dialog/CommonStyleDialogFragment"

        const val SPLASH = "/ui/SplashActivity"

        const val ROUTE_ACTIVITY = "/ui/RouteActivity"

        const val TRANSFER_ACTIVITY = "/ui/TransferActivity"

        const val LOGIN_TRANSFER_ACTIVITY = "/ui/LoginTransferActivity"

        const val LOGIN_AUTHORIZED_ACTIVITY = "/ui/LoginAuthorizedActivity"

        const val LOGIN_POEM_TRANSFER_ACTIVITY = "/ui/LoginPoemTransferActivity"

        /**
         * This path and HS_WEB_VIEW_ACTIVITY's use lowercase page segments rather than class-style
         * names, so the string does not follow the constant name.
         */
        const val WEB_VIEW_ACTIVITY = "/ui/webview"

        const val HS_WEB_VIEW_ACTIVITY = "/ui/verticalscreenwebview"

        const val STUDY_REPORT_WEB_VIEW_ACTIVITY = "/ui/StudyReportWebViewActivity"

        const val STUDY_REPORT_ACTIVITY = "/ui/StudyReportActivity"

        const val STARTING_VIDEO_ACTIVITY = "/ui/StartingVideoActivity"

        const val LANDSCAPE_WEBVIEW_ACTIVITY = "/ui/LandscapeWebViewActivity"

        /**
         * Name and path differ: LEARNING_ACTIVITY routes to /ui/ReciteActivity, so search by the
         * string, not the constant name, when locating the target.
         */
        const val LEARNING_ACTIVITY = "/ui/ReciteActivity"

        const val PICTURE_READ_ACTIVITY = "/ui/PictureReadingActivity"

        const val PICTURE_XIAOZAO_READ_ACTIVITY = "/ui/PictureXiaozaoReadActivity"

        const val PICTURE_RECITE_ACTIVITY = "/ui/PictureReciteActivity"

        const val FILL_BABY_INFO_ACTIVITY = "/ui/FillBabyInfoActivity"

        const val PICTURE_RECITE_RESULT_ACTIVITY = "/ui/PictureReciteResultActivity"

        const val WATCH_VIDEO_ACTIVITY = "/ui/WatchVideoActivity"

        const val SELECT_LEVEL_ACTIVITY = "/ui/SelectLevelActivity"

        const val LEARN_RESULT_ACTIVITY = "/ui/LearningResultActivity"

        const val PROFILE_ACTIVITY = "/ui/ProfileActivity"

        const val LEARN_MAIN_ACTIVITY = "/ui/LearnMainActivity"

        /**
         * Three segments deep, with transfer_introduction between the group and the page name.
         */
        const val INVITE_ACTIVITY = "/ui/transfer_introduction/InviteActivity"

        const val PAY_ACTIVITY = "/ui/PayWebViewActivity"

        const val TRANING_CAMP_ACTIVITY = "/ui/TrainingCampActivity"

        /**
         * Lowercase picturehome, like the web view routes, rather than a class-style name.
         */
        const val PICTURE_HOME_ACTIVITY = "/ui/picturehome"

        const val UNLOCK_COURSE_DIALOG = "/dialog/UnlockCourseDialogFragment"

        const val UNLOCK_TEST_COURSE_DIALOG =
            "/dialog/UnlockCourseTestDialogFragment"

        /**
         * Though listed under BASE, both record-result routes use the /course group.
         */
        const val VIDEO_RECORD_RESULT_ACTIVITY =  "/course/VideoRecordResultActivity"
        const val RECORD_RESULT_ACTIVITY = "/course/RecordResultActivity"

        /**
         * ********  COURSE *********
         */
        const val WORKS_ACTIVITY = "/works/WorksActivity"

        /**
         * The COURSE banner also covers WORKS_ACTIVITY just above, whose path uses the /works
         * group.
         */
        const val COURSE_ACTIVITY = "/course/CourseActivity"

        const val FOLLOWME_RECORD_RESULT_ACTIVITY = "/course/FollowMeRecordResultActivity"

        const val SMALL_STAGE_RECORD_RESULT_ACTIVITY = "/course/SmallStageRecordResultActivity"

        /**
         * The /introduction group is shared with COURSE_LEVEL_ACTIVITY.
         */
        const val COURSE_INTRODUCTION_ACTIVITY = "/introduction/CourseInfoActivity"

        const val MEMORY_ACTIVITY = "/memory/MemoryActivity"

        const val INVITE_COURSE_DIALOG = "/dialog/InviteCourseDialog"

        const val MAGIC_STORE_ACTIVITY = "/store/MagicStoreActivity"

        const val COURSE_CUSTOM_DIALOG = "/dialog/CourseCustomDialogFragment"

        const val GET_COURSE_TEST_DIALOG = "/dialog/GetCourseTestDialogFragment"

        const val SESSION_ACTIVITY = "/course/SessionActivity"

        const val PERSONAL_CENTER_ACTIVITY = "/course/PersonalCenterActivity"

        /**
         * HOME_ACTIVITY and TERMS both end in a generic main segment, so only their group segment
         * tells them apart.
         */
        const val HOME_ACTIVITY = "/home/main"

        const val TRANSFER_INTRODUCTION_DIALOG = "/dialog/TransferIntroductionDialogFragment"

        const val TERMS = "/terms/main"

        const val COURSE_LEVEL_ACTIVITY = "/introduction/CourseLevelActivity"

        const val CARD_ACTIVITY = "/card/CardActivity"

        /**
         * The card dialog uses the /card group shared with CARD_ACTIVITY rather than /dialog.
         */
        const val CARD_DIALOG_FRAGMENT = "/card/CardDialogFragment"

        const val MAO_DOU_LOVE_POEM_COURSE_ACTIVITY = "/course/MaodouLovePoemCourseActivity"

        const val LEVEL_CHANGE_DIALOG = "/dialog/LevelChangeDialogFragment"

        const val SET_RECORD_DURING_TIME_DIALOG = "/dialog/SetRecordTimeDialog"

        const val ADD_CLASS_TEACHER_DIALOG = "/dialog/AddClassTeacherDialogFragment"

        const val STAY_AFTER_CLASS_DIALOG = "/dialog/StayAfterClassDialogFragment"

        const val DELETE_ACCOUNT_DIALOG = "/dialog/DeleteAccountDialog"

        const val APP_UPGRADE_DIALOG = "/dialog/AppUpgradeDialogFragment"

        const val PHONE_NUMBER_DIALOG = "/dialog/PhoneNumberDialogFragment"

        const val PHONE_NUMBER_HAS_BIND_DIALOG = "/dialog/PhoneNumberHasBindDialogFragment"

        const val BIND_PHONE_ACTIVITY = "/login/BindPhoneActivity"

        const val POEM_BIND_PHONE_ACTIVITY = "/login/PoemBindPhoneActivity"

        const val VERIFICATION_DIALOG = "/dialog/VerificationDialogFragment"

        const val VERIFICATION_POEM_DIALOG = "/dialog/VerificationPoemDialogFragment"

        const val PRIVATE_PROTOCOL_DIALOG = "/dialog/PrivateProtocolDialogFragment"

        const val PICTURE_CLICK_PROMPT_DIALOG = "/dialog/PictureClickPromptFragment"

        const val IMG_DIALOG = "/dialog/ImgDialogFragment"

        const val APP_DEBUG_ACTIVITY = "/debug/AppDebugActivity"

        const val PUSH_LINK_ACTIVITY = "/push/PushLinkActivity"

        /**
         * Four segments: the rn group, then base, then the page name.
         */
        const val RN_ACTIVITY = "/rn/base/RNBaseActivity"

        /**
         * The page segment is lower camel case, unlike the capitalized page names of the other
         * /dialog routes.
         */
        const val ROUTE_DIALOG = "/dialog/routeDialog"

        const val WE_CHAT_NOTICE_DIALOG = "/dialog/WeChatNoticeDialogFragment"

        /**
         * The /jockey group is used only by this route.
         */
        const val ATHENA_ACTIVITY = "/jockey/AthenaWebViewActivity"

        /**
         * The four /lianyun routes cover login, phone login, phone binding and payment.
         */
        const val XIAOMI_LOGIN_ACTIVITY = "/lianyun/XiaomiLoginActivity"

        const val XIAOMI_LOGIN_PHONE_ACTIVITY = "/lianyun/XiaomiLoginPhoneActivity"

        const val XIAOMI_BIND_PHONE_ACTIVITY = "/lianyun/XiaomiBindPhoneActivity"

        /**
         * Capitalization in this page name differs from the three other /lianyun paths, so copy it
         * exactly when matching.
         */
        const val XIAOMI_PAY_ACTIVITY = "/lianyun/XiaoMiPayActivity"

        const val PRIVATE_INFO_CHANGE_DIALOG = "/dialog/PrivateInfoChangeDialogFragment"

        const val PAY_STAY_DETAIL_DIALOG = "/dialog/PayStayDetailDialogFragment"

        const val HOME_POEM_ACTIVITY = "/home/HomePoemActivity"

        const val THINK_TANK_DIALOG = "/dialog/ThinkTankDialogFragment"

        /**
         * Both radio routes are three segments deep: /radio/ui, then the page name.
         */
        const val RADIO_POEM_ACTIVITY = "/radio/ui/RadioPoemActivity"

        const val RADIO_ACTIVITY = "/radio/ui/RadioActivity"
    }
}
