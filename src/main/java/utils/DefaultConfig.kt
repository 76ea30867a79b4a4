/*
 * Declares the config that DefaultUtils delegates to. By default it returns empty strings, returns
 * true for isTeacher, returns false for isStu and isKeFu, returns category 1, and does nothing on
 * toast or save.
 */
package utils

import android.content.Context

interface DefaultConfig {
    fun userId(): String {
        return ""
    }

    fun isTeacher(): Boolean {
        return true
    }

    fun showToast(context: Context, text: String) {
    }

    fun isKeFu(account: String?): Boolean {
        return false
    }

    /**
     * The default builds a new map on every call, so entries put into the result are not kept.
     */
    fun remarkCache(): MutableMap<String, RemarkInfo> {
        return mutableMapOf()
    }

    fun isStu(): Boolean {
        return false
    }

    fun serviceCategory(account: String?): Int {
        return 1
    }

    fun getSpCache(key: String): String {
        return ""
    }

    fun saveSpCache(key: String, value: String?) {

    }


    fun getConsultationList(): MutableMap<String, Boolean> {
        return mutableMapOf()
    }
}
