/*
 * Holds the search-term list. Assigning a new list, including on clean, calls save().
 */
package com.ixtavan.tata.message.search

import com.ixtavan.tata.library.storage.BaseModel

class SearchHistoryModel : BaseModel() {
    var searchHistoryList: MutableList<String> = arrayListOf()
        set(value) {
            field = value
            save()
        }

    override fun onClean() {
        searchHistoryList = arrayListOf()
    }
}
