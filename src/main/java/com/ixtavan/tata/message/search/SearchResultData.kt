/*
 * One search hit. Empty content marks it as a contact rather than a message.
 */
package com.ixtavan.tata.message.search

data class SearchResultData(
    val sessionId: String = "",
    val name: String = "",
    val avatar: String = "",
    val time: Long = 0L,
    val content: String = "",
    val msgId: String = ""
)
