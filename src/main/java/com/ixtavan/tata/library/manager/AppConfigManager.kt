/*
 * Lazily created singleton that reads and writes app settings through an AppConfigModel kept in a
 * PreferencesStorage whose name includes AppConfig.userId, so the name is fixed when instance is
 * first read. Setters here only assign model fields, and the model's setters call save().
 */
package com.ixtavan.tata.library.manager

import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.storage.BaseModelManager
import com.ixtavan.tata.library.storage.PreferencesStorage
import kotlin.jvm.JvmStatic

/**
 * @desc app 配置类
 */
class AppConfigManager :
    BaseModelManager<AppConfigModel>(
        AppConfigModel::class.java,
        PreferencesStorage.getInstance("AppConfigManager_${AppConfig.userId}")
    ) {
    companion object {

        const val FONT_SCALE_DEFAULT = 0.94f

        @get:JvmName("instance")
        val instance: AppConfigManager by lazy { AppConfigManager() }

        @JvmStatic
        fun getInstance() = instance
    }

    fun getFontZoomLevel(): Int {
        return getModel().fontZoomLevel
    }

    fun setFontZoomLevel(fontZoomLevel: Int) {
        getModel().fontZoomLevel = fontZoomLevel
    }

    /**
     * Maps the zoom level to a scale: 1 gives 1.1, 2 gives 1.3, and 0 (the model default) or any
     * other value gives 0.94.
     */
    fun getFontScale(): Float {
        return when (getFontZoomLevel()) {
            1 -> 1.1f
            2 -> 1.3f
            else -> FONT_SCALE_DEFAULT
        }
    }

    fun setWmUrl(url: String) {
        getModel().wmUrl = url
    }

    fun getWmUrl(): String {
        return getModel().wmUrl
    }
}
