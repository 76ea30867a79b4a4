/*
 * Receives a tapped history term's full text, or empty text on clear.
 */
package com.ixtavan.tata.message.search

interface SearchHistoryItemClickCallBack {
    fun onHistoryItemClick(text:String)
}
