/*
 * Carries the selected images as string-keyed maps plus a type string, both empty by default.
 */
package com.ixtavan.tata.common.flutter.moments

data class MomentsSelectImageEvent(
        val momentsImages: MutableList<MutableMap<String, Any>> = mutableListOf(),
        val type: String = ""
)
