/*
 * Receives report entries tagged with a module type and a log type; the companion lists the
 * integer values used for both.
 */
package com.callaria.noah.prefetch.base

interface PrefetchReporter {
    fun onReport(moduleType: Int, logType: Int, msg: String, extra: String)

    companion object {
        /**
         * moduleType 定义
         * */
        // 通用
        val MODULE_NORMAL = 0
        // 数据分析
        val MODULE_DATA = 1

        /**
         * logType 定义
         * */
        val LOG_TYPE_NORMAL = 0
        val LOG_TYPE_ERROR = 1
        val LOG_TYPE_BIZ_ERROR = 2
        // 未知异常
        val LOG_TYPE_UNKOWN_ERROR = 1000
    }
}
