package com.ixtavan.tata.message.search

import com.ixtavan.tata.library.http.BackendEnv
import com.ixtavan.tata.library.storage.BaseModelManager
import com.ixtavan.tata.library.storage.PerNameInstance
import com.ixtavan.tata.library.storage.PreferencesStorage
import com.netease.nim.uikit.api.NimUIKit

/**
 * The preference name, built from the backend env and IM account, is checked whenever the singleton
 * is requested. When it differs from the cached instance's name, a new instance is created.
 */
class SearchHistoryManager :
    BaseModelManager<SearchHistoryModel>(
        SearchHistoryModel::class.java,
        PreferencesStorage.getInstance(getPreferenceName())
    ) {

    companion object {
        const val TAG = "AINoteSearchHistoryModelManager"
        private val instances = PerNameInstance(::getPreferenceName) { SearchHistoryManager() }

        @get:JvmName("instance") private val instance: SearchHistoryManager
            get() = instances.get()

        @JvmStatic
        fun getInstance(): SearchHistoryManager {
            return instance
        }

        fun getPreferenceName(): String {
            return "SearchHistory_" + BackendEnv.getInstance()
                .envString + "_" + NimUIKit.getAccount()
        }
    }

    var searchHistoryList: MutableList<String>
        get() {
            // Returns the model's list itself. Editing it in place is not saved; assign a list to
            // persist.
            return model.searchHistoryList
        }
        set(value) {
            model.searchHistoryList = value
        }


    /**
     * Wipes the stored copy first, then resets the model in memory.
     */
    fun clear() {
        storage.clear(SearchHistoryModel::class.java)
        model.clean()
    }
}
