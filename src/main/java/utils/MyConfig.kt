package utils

import android.content.Context

/**
 * Every override forwards to the interface default, so this behaves exactly like DefaultConfig.
 * DefaultUtils uses it until init.
 */
class MyConfig : DefaultConfig {
    override fun showToast(context: Context, text: String) = super.showToast(context, text)
    override fun userId(): String = super.userId()
    override fun isTeacher(): Boolean = super.isTeacher()
    override fun isKeFu(account: String?): Boolean = super.isKeFu(account)
    override fun remarkCache(): MutableMap<String, RemarkInfo> = super.remarkCache()
    override fun isStu(): Boolean = super.isStu()
    override fun serviceCategory(account: String?): Int = super.serviceCategory(account)
    override fun getSpCache(key: String): String = super.getSpCache(key)
    override fun saveSpCache(key: String, value: String?) = super.saveSpCache(key, value)
    override fun getConsultationList(): MutableMap<String, Boolean> = super.getConsultationList()

}
