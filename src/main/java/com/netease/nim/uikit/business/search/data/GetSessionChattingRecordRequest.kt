/*
 * Request body for searching chat records, written out by Gson under the listed keys. Every field
 * has a default, so callers set only what they need by named arguments; fields left out are still
 * sent with their defaults. size goes out as a JSON string, and startTime and endTime take the
 * numeric form of whatever Number is passed.
 */
package com.netease.nim.uikit.business.search.data

import com.google.gson.annotations.SerializedName

/**
 * lastTime and lastMessageId have the same names and types as in GetSessionChattingRecord, so a
 * response's values can go straight into the next request.
 */
class GetSessionChattingRecordRequest(@SerializedName("queryWord")
                                      val queryWord: String = "",
                                      @SerializedName("searchType")
                                      val searchType: String = "",
                                      @SerializedName("sessionId")
                                      val sessionId: String = "",
                                      @SerializedName("lastTime")
                                      val lastTime: Long = 0,
                                      @SerializedName("lastMessageId")
                                      val lastMessageId: String = "",
                                      @SerializedName("size")
                                      val size: String = "",
                                      @SerializedName("startTime")
                                      val startTime: Number = 0,
                                      @SerializedName("endTime")
                                      val endTime: Number = 0,
                                      @SerializedName("displayNumbers")
                                      val displayNumbers: MutableList<String> = ArrayList())
