/*
 * Groups shared constants in a companion object, so callers read them as ConfigConstant.NAME
 * without creating an instance.
 */
package com.ixtavan.ei.config

class ConfigConstant {
    companion object {
        const val AUDIO_RECORD_DEFAULT_TIME = 8L
        /**
         * A second, longer default than AUDIO_RECORD_DEFAULT_TIME.
         */
        const val AUDIO_RECORD_DEFAULT_TIME_OVER_TEN = 12L
        const val READ_CHARACTER_DEFAULT_TIME = 3L

        //课程首页
        const val COURSE_HOME = 0
        //绘本首页
        const val PICTURE_HOME = 1

        /**
         * Key whose value is FROM_SPLASH or FROM_COURSE_HOME.
         */
        const val IS_FROM = "is_from"

        //从闪屏页过来
        const val FROM_SPLASH = 1
        //从课程首页过来
        const val FROM_COURSE_HOME = 2

        const val COUNT_DOWN_MAX = 5

        /**
         * Each package name pairs with the activity class below it, whose name begins with that
         * package.
         */
        const val PACKAGE_NAME_LOVE_POEM = "com.baijiahulian.maodou"
        const val SPLASH_LOVE_POEM = "com.baijiahulian.maodou.ui.SplashActivity"

        //成语
        const val PACKAGE_NAME_LOVE_IDIOM = "com.ixtavan.maodouloveidiom"
        const val SPLASH_LOVE_IDIOM = "com.ixtavan.maodouloveidiom.ui.MainActivity"
    }
}
