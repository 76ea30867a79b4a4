/*
 * Lazily created singleton that holds the current skin in a SkinModel stored under a name built
 * from AppConfig.userId, and derives layout and theme choices from it. skinData reads and writes
 * go straight to the model, so each write passes through the model's saving setter.
 */
package com.ixtavan.tata.library.manager.skin

import androidx.appcompat.app.AppCompatDelegate
import com.ixtavan.tata.library.R
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.storage.BaseModelManager
import com.ixtavan.tata.library.storage.PreferencesStorage
import com.ixtavan.tata.library.utils.dp2px
import kotlin.jvm.JvmStatic

/**
 * 皮肤管理类
 */
class SkinManager : BaseModelManager<SkinModel>(
    SkinModel::class.java,
    PreferencesStorage.getInstance("SkinModel_${AppConfig.userId}")
) {

    companion object {

        const val TAG = "SkinManager"

        @get:JvmName("instance")
        val instance: SkinManager by lazy { SkinManager() }

        @JvmStatic
        fun getInstance() = instance
    }

    var skinData: SkinData
        set(skinFlag) {
            getModel().skinData = skinFlag
        }

        get() = getModel().skinData

    /**
     * Both heights are computed once, when the singleton is built.
     */
    val height60 = dp2px(60f)

    val height49 = dp2px(49f)

    fun useAnniversary(): Boolean {
        return skinData.skinFlag ==
                AppConfig.application.resources.getString(R.string.library_theme_anniversary)
    }

    /**
     * The default skin flag equals the anniversary string, so a fresh model returns height60 here.
     */
    fun getMainBottomDistance(): Int {
        return if (useAnniversary()) {
            height60
        } else {
            height49
        }
    }

    fun initApplicationTheme() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
    }

    /**
     * Always returns false, matching initApplicationTheme forcing night mode off.
     */
    fun isDarkMode(): Boolean {
        return false
    }

    val isDarkMode: Boolean
        @JvmName("darkMode") get() = isDarkMode()

    /**
     * 主页是否用亮色背景
     */
    var useLightSkinBg = true
}
