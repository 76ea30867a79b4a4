/*
 * Holds a message record that Gson reads from and writes to JSON with numeric-string keys, and any
 * key missing from the input keeps its Kotlin default of zero or an empty string.
 */
package com.ixtavan.tata.message.data.vo

import com.google.gson.annotations.SerializedName

/**
 * Only keys 0–2, 7–12 and 15 are mapped, so Gson skips other keys when reading and never writes
 * them.
 */
data class NimMsgData(
    @SerializedName("0")
    var sessionTypeEnum: Int = 0,
    @SerializedName("1")
    var toAccount: String = "",
    @SerializedName("2")
    var fromAccount: String = "",
    @SerializedName("7")
    var time: Long = 0L,
    @SerializedName("8")
    var type: Int = 0,
    @SerializedName("9")
    var body: String = "",
    @SerializedName("10")
    var attach: String = "",
    @SerializedName("11")
    var msgid_client: String = "",
    @SerializedName("12")
    var msgid_server: String = "",
    @SerializedName("15")
    var ext: String = ""
)
