/*
 * Lists three levels of virtual background support, read from integer codes.
 */
package com.netease.yunxin.kit.roomkit.api.model

enum class NERoomVirtualBackgroundSupportedType {
    VIRTUAL_BACKGROUND_SUPPORT_FULL, //打开与关闭虚拟背景
    VIRTUAL_BACKGROUND_SUPPORT_HARDWARE_LIMIT, //降低性能开关选项
    VIRTUAL_BACKGROUND_SUPPORT_PERFORMANCE_LIMIT // 仅关闭虚拟背景(降低性能开关选项)
    ;

    companion object {
        /**
         * Maps 0, 1 and 2 to the constants in declaration order. Any other value, such as -1 or 3,
         * falls back to VIRTUAL_BACKGROUND_SUPPORT_FULL.
         */
        fun fromInt(value: Int): NERoomVirtualBackgroundSupportedType {
            return when (value) {
                0 -> VIRTUAL_BACKGROUND_SUPPORT_FULL
                1 -> VIRTUAL_BACKGROUND_SUPPORT_HARDWARE_LIMIT
                2 -> VIRTUAL_BACKGROUND_SUPPORT_PERFORMANCE_LIMIT
                else -> VIRTUAL_BACKGROUND_SUPPORT_FULL
            }
        }
    }
}
