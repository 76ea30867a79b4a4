/*
 * Receives a search outcome: an empty key, no matches, or matched items.
 */
package com.ixtavan.tata.common.search

interface SearchResultListener<T> {

    fun searchKeyIsNull()

    fun noResult(word: CharSequence)

    fun haveResult(searchData: List<T>, queryWord: CharSequence)
}
