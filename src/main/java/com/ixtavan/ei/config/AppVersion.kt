/*
 * Holds app-update data that Gson reads from JSON, with each property mapped to the key in its
 * SerializedName; Serializable lets it be passed where java.io.Serializable is required.
 */
package com.ixtavan.ei.config

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every parameter has a default, so an absent key leaves 0 or an empty string.
 */
data class AppVersion(
        @SerializedName("upgrade")
        val upgrade: Int = 0,
        @SerializedName("verstr")
        val verstr: String = "", // 最新版本号
        @SerializedName("verint")
        val verint: Int = 0,
        @SerializedName("title")
        val title: String = "",
        @SerializedName("tips")
        val tips: String = "",
        @SerializedName("uptype")
        val uptype: Int = 0,
        @SerializedName("upUrl")
        val upUrl: String = ""
) : Serializable {

    /**
     * Wraps the String fields in single quotes, unlike the generated toString.
     */
    override fun toString(): String {
        return "AppVersion(upgrade=$upgrade, verstr='$verstr', verint=$verint, title='$title', tips='$tips', uptype=$uptype, upUrl='$upUrl')"
    }
}
