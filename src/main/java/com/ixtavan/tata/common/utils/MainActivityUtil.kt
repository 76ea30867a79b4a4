/*
 * Routes back to the main screen at /app/main. One method names a tab and its data in the extras
 * under the two internal keys; the other restarts the main screen in a new task.
 */
package com.ixtavan.tata.common.utils

import android.content.Context
import android.content.Intent
import com.alibaba.android.arouter.launcher.ARouter

object MainActivityUtil {
    internal const val TAB_DATA = "tab_data"
    internal const val RETURN_TO_MAIN = "return_to_main"

    /**
     * @param [tab] 返回主页后要切换到的tab
     * @param [data] 传给该tab的数据,为null时传空字符串
     */
    fun returnToMain(context: Context, tab: String, data: String? = null) {
        ARouter.getInstance()
            .build("/app/main")
            .withString(RETURN_TO_MAIN, tab)
            .withString(TAB_DATA, data ?: "")
            .navigation(context)
    }

    fun returnToMainAndRecreate(context: Context) {
        ARouter.getInstance()
            .build("/app/main")
            .withFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            .navigation(context)
    }
}
