package utils

import android.content.Context
import android.widget.Toast
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.ixratro.aigcstar.tata.utils.SPUtils
import com.ixratro.aigcstar.tata.utils.TaTaUtils

/**
 * The app's config behind DefaultUtils: the role and the SP cache come from the app's SPUtils, the
 * remark map starts from the copy loadImInfo saves under "remarkCache", the remark and consultation
 * maps are kept for the app's life, toasts are the app's. userId keeps the interface default.
 */
class MyConfig : DefaultConfig {
    private val remarks: MutableMap<String, RemarkInfo> = GsonUtils.getGson().fromJson(com.blankj.utilcode.util.SPUtils.getInstance().getString("remarkCache"),
        object : TypeToken<MutableMap<String, RemarkInfo>>() {}.type) ?: mutableMapOf()
    private val consultations = mutableMapOf<String, Boolean>()

    override fun showToast(context: Context, text: String) = TaTaUtils.showToast(context, text, Toast.LENGTH_SHORT, 1)
    override fun userId(): String = super.userId()
    override fun isTeacher(): Boolean = SPUtils.isTeacher()
    override fun isKeFu(account: String?): Boolean = SPUtils.isCustomer()
    override fun remarkCache(): MutableMap<String, RemarkInfo> = remarks
    override fun isStu(): Boolean = SPUtils.isStu()
    override fun serviceCategory(account: String?): Int = SPUtils.serviceCategory()
    override fun getSpCache(key: String): String = SPUtils.readString(key).orEmpty()
    override fun saveSpCache(key: String, value: String?) = SPUtils.writeString(key, value)
    override fun getConsultationList(): MutableMap<String, Boolean> = consultations

}
