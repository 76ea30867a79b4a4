/*
 * Gson model with one text field, empty when not supplied.
 */
package com.netease.nim.demo.session.extension

import com.google.gson.annotations.SerializedName

data class DayWorkDetail(@SerializedName("text")
                         val text: String = "")
