/*
 * Keeps tab bar images, tab bar infos and local tab infos in a NavigationModel stored under a
 * preference name built from the backend environment and the current user's display number. Each
 * property caches the model's value and, when set, writes it through to the model, whose own
 * setters call save. The companion passes that name function and a factory to PerNameInstance, so
 * callers reach the manager through instance or getInstance.
 */
package com.ixtavan.tata.common.navigation

import com.ixtavan.tata.common.data.vo.LocalTabInfo
import com.ixtavan.tata.common.data.vo.TabBarImage
import com.ixtavan.tata.common.data.vo.TabBarInfo
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.library.http.BackendEnv
import com.ixtavan.tata.library.storage.BaseModelManager
import com.ixtavan.tata.library.storage.PerNameInstance
import com.ixtavan.tata.library.storage.PreferencesStorage

class NavigationManager : BaseModelManager<NavigationModel>(
    NavigationModel::class.java,
    PreferencesStorage.getInstance(getPreferenceName())
) {

    /**
     * The backing field is read from the model only once, at construction, so a value set directly
     * on the model afterwards is not reflected here.
     */
    var tabBar: List<TabBarImage> = getModel().tabBar
        set(value) {
            field = value
            // Assigning to the model runs its setter, which calls save, so the new list is
            // persisted as well as cached.
            getModel().tabBar = field
        }

    var tabBarInfos: List<TabBarInfo> = getModel().tabBarInfos
        set(value) {
            field = value
            getModel().tabBarInfos = field
        }

    /**
     * Changing this list in place calls neither this setter nor the model's, so no save happens
     * until the property is reassigned.
     */
    var localTabBarInfos: ArrayList<LocalTabInfo> = getModel().localTabBarInfos
        set(value) {
            field = value
            getModel().localTabBarInfos = field
        }

    companion object {
        const val TAG = "NavigationManager"
        /**
         * The factory takes no name because the NavigationManager constructor calls
         * getPreferenceName itself to pick its storage.
         */
        private val instances = PerNameInstance(::getPreferenceName) { NavigationManager() }

        /**
         * Built again whenever the user or environment differs from the last access, so each
         * account writes its own storage.
         */
        @JvmStatic
        @get:JvmName("instance")
        val instance: NavigationManager
            get() = instances.get()

        /**
         * Example: env string test and display number 1001 give NavigationModel_test_1001, so a
         * different user or environment gives a different name and storage.
         */
        fun getPreferenceName(): String =
            "NavigationModel_${BackendEnv.getInstance().envString}_${AuthManager.getInstance().currentUserInfo.displayNumber}"

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * Clears only the stored NavigationModel; the cached property fields keep their old lists
     * until they are reassigned.
     */
    fun clear() {
        storage.clear(NavigationModel::class.java)
    }
}
