/*
 * Shared string keys for a target display number and a target display hint.
 */
package com.ixtavan.tata.common.utils

object ExtraUtils {
    const val TARGET_DISPLAY_NUMBER = "targetDisplayNumber"
    const val TARGET_DISPLAY_HINT = "targetDisplayHint"
}
