/*
 * Carries the selected images and videos in separate lists of string-keyed maps, plus a type
 * string, all empty by default.
 */
package com.ixtavan.tata.common.flutter.moments

data class MomentsSelectImageOrVideoEvent(
        val momentsImages: MutableList<MutableMap<String, Any>> = mutableListOf(),
        val momentsVideo: MutableList<MutableMap<String, Any>> = mutableListOf(),
        val type: String = ""
)
