/*
 * Exposes collected-emoticon info through one lazily built manager backed by preferences storage
 * named after this class; reads come from the base class's model, and assignments go through the
 * model setter, which saves.
 */
package com.netease.nim.uikit.business.session.emoji

import com.ixtavan.tata.library.storage.BaseModelManager
import com.ixtavan.tata.library.storage.PreferencesStorage
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.data.vo.CollectionEmoticonInfo

class CustomEmoticonManager : BaseModelManager<CustomEmoticonModel>(CustomEmoticonModel::class.java, PreferencesStorage.getInstance(
        CustomEmoticonManager::class.java.name)) {

    var collectionEmoticonInfo: CollectionEmoticonInfo
        get() = model.collectionEmoticonInfo
        set(value) {
            model.collectionEmoticonInfo = value
        }

    /**
     * Runs once, on first access to instance, clearing the stored CustomEmoticonModel in
     * PreferencesStorage.INSTANCE.
     */
    init {
        PreferencesStorage.INSTANCE.clear(CustomEmoticonModel::class.java)
    }

    fun clear() {
        Blog.i(TAG, "clear")
        storage.clear(CustomEmoticonModel::class.java)
    }

    companion object {

        const val TAG = "CustomEmoticonManager"

        @JvmStatic
        val instance: CustomEmoticonManager by lazy {
            CustomEmoticonManager()
        }
    }
}
