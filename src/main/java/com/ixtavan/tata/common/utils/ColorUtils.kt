/*
 * Accepts only a "#" followed by 3, 4, 6 or 8 hex digits, in either case.
 */
package com.ixtavan.tata.common.utils

object ColorUtils {
    private val hexColorRegex = Regex(
        "^#(?:[A-Fa-f0-9]{3}){1,2}$|^#(?:[A-Fa-f0-9]{4}){1,2}$")

    fun isValidHexColor(colorStr: String): Boolean {
        return hexColorRegex.matches(colorStr)
    }
}
