/*
 * Search results within collections: a count, last time, last message id, query word and record
 * list.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse
import com.google.gson.annotations.SerializedName

/**
 * The type argument is this class itself, so HttpResponse carries a SearchInCollectionResponse;
 * all parameters have defaults, giving Gson a no-arg constructor, so missing keys keep 0, "" or an
 * empty list.
 */
class SearchInCollectionResponse(
    @SerializedName("count")
    val count: Int = 0,
    @SerializedName("lastTime")
    val lastTime: Long = 0,
    @SerializedName("lastMessageId")
    val lastMessageId: String = "",
    @SerializedName("queryWord")
    val queryWord: String = "",
    @SerializedName("records")
    val records: List<CollectionRecords> = ArrayList()
): HttpResponse<SearchInCollectionResponse>()
