/*
 * Calls a result page makes to its host to fetch the page that follows a cursor.
 */
package com.ixtavan.tata.message.fragment

interface SearchInCollectionLoadEvent {
    fun onLoadMoreCollectionMsg(lastTime: Long, lastMessageID: String)

    fun onLoadMoreCollectionImage(lastTime: Long, lastMessageID: String)
}
