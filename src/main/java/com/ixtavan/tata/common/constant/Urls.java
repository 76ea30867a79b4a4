package com.ixtavan.tata.common.constant;

/**
 * @Description 管理URL请求
 */
public class Urls {

    //获取登录安全提醒url
    public static final String LOGIN_SECURITY_WARNING = "/ei-auth/device/management/judgeOnlineNumber";

    //获取权限管理特殊设置URL
    public static final String VISION_SETTING_URL = "/ei-serve-management-logic/vision/m/getPersonalSettingNew";

    //获取动态广告内容URL
    public static final String COMMON_IMAGE_DIALOG_URL = "/ei-organization-logic/m/window/detail";



    //勋章
    public static final String MEDAL_REMIND_URL = "/ei-organization-logic/m/employee/getMedalRemindNew";

    //获取水印相关信息
    public static final String GET_WATERMARK_URL = "/ei-organization-logic/m/watermark/get";

    //限制群内人数
    public static final String LIMIT_PEOPLE_NUMBER_URL = "/ei-im-logic/m/team/limitPeopleNumber";

    // 获取新版微导航地址
    public static final String GET_NAVIGATION_INFO = "/ei-serve-management-logic/navigation/m/getNavigationInfo";

    // 获取启动页列表
    public static final String GET_LAUNCH_PAGE_LIST_URL = "/ei-organization-logic/m/launch/getLaunchPageList";

    // 鲜花二次提醒
    public static final String VALUES_FLOWERS_REMIND = "/ei-commons-logic/values/flower/remind";
}
