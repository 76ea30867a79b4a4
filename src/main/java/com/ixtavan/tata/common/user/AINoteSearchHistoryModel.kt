/*
 * Keeps one search history list that calls save() on each assignment; onClean resets it to a new
 * empty list.
 */
package com.ixtavan.tata.common.user

import com.ixtavan.tata.library.storage.BaseModel

class AINoteSearchHistoryModel: BaseModel() {
    var searchHistoryList: List<String> = arrayListOf()
        set(value) {
            field = value
            save()
        }
    override fun onClean() {
        searchHistoryList = arrayListOf()
    }
}
