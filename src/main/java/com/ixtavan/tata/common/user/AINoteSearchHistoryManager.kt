/*
 * Stores AI note search history under a preferences name that joins the backend environment string
 * and the current user's displayNumber, so each environment and user has its own history.
 */
package com.ixtavan.tata.common.user

import com.ixtavan.tata.library.http.BackendEnv
import com.ixtavan.tata.library.storage.BaseModelManager
import com.ixtavan.tata.library.storage.PerNameInstance
import com.ixtavan.tata.library.storage.PreferencesStorage
import com.ixtavan.tata.library.utils.Blog

class AINoteSearchHistoryManager : BaseModelManager<AINoteSearchHistoryModel>(
    AINoteSearchHistoryModel::class.java,
    PreferencesStorage.getInstance(getPreferenceName())
) {
    companion object {
        const val TAG = "AINoteSearchHistoryModelManager"
        private val instances = PerNameInstance(::getPreferenceName) { AINoteSearchHistoryManager() }
        @JvmStatic
        val instance: AINoteSearchHistoryManager
            get() = instances.get()
        /**
         * For example, env "test" with displayNumber "1001" gives "AINoteSearchHistory_test_1001".
         */
        fun getPreferenceName(): String {
            return "AINoteSearchHistory_${BackendEnv.getInstance().envString}_${AuthManager.getInstance().currentUserInfo.displayNumber}"
        }

    }

    fun getSearchHistoryList(): List<String> {
        return model.searchHistoryList
    }

    fun setSearchHistoryList(list: List<String>) {
        model.searchHistoryList = list
    }


    fun clear() {
        Blog.i(TAG, "clear")
        storage.clear(AINoteSearchHistoryModel::class.java)
        // onClean assigns an empty list through the setter, so save() runs once more after storage
        // is cleared.
        model.onClean()
    }
}
