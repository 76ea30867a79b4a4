/*
 * Serves DefaultConfig calls from one process-wide object and forwards most of them to a delegate
 * that init can swap. It also keeps a key/value map, data, which setDataByKey mirrors to SPUtils
 * as JSON. On first use it reloads the block-status and registration-info maps from those saved
 * strings.
 */
package utils

import android.content.Context
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.google.gson.reflect.TypeToken
import utils.data.RegistrationImInfo
import utils.data.UserBlockStatus

object DefaultUtils : DefaultConfig {

    /**
     * Calls made before init reach MyConfig, the app's config.
     */
    private var _config: DefaultConfig = MyConfig()

    /**
     * getConsultationList returns this map rather than the delegate's, so calling init does not
     * change which map callers get.
     */
    private val _consultationList = mutableMapOf<String, Boolean>()

    val microphoneOpenStatusMap = mutableMapOf<String, Int>()

    val data: MutableMap<String, Any> = mutableMapOf()

    // Restore the maps persisted by setDataByKey
    init {
        SPUtils.getInstance().getString(DEFAULT_KEY_USER_BLOCK_STATUS)?.let {
            if (it.isNotEmpty()) {
                val blockStatusMap = GsonUtils.fromJson<MutableMap<String, UserBlockStatus>>(it, object : TypeToken<MutableMap<String, UserBlockStatus>>() {}.type)
                data[DEFAULT_KEY_USER_BLOCK_STATUS] = blockStatusMap
            }
        }

        SPUtils.getInstance().getString(DEFAULT_KEY_USER_REGISTRATION_IM_INFO)?.let {
            if (it.isNotEmpty()) {
                val registrationImInfoMap = GsonUtils.fromJson<MutableMap<String, RegistrationImInfo>>(it, object : TypeToken<MutableMap<String, RegistrationImInfo>>() {}.type)
                data[DEFAULT_KEY_USER_REGISTRATION_IM_INFO] = registrationImInfoMap
            }
        }
    }

    /**
     * Returns null when the key is missing or holds another class. Type arguments are erased, so a
     * map with other element types still passes.
     */
    inline fun <reified T> getDataByKey(key: String): T? = data[key] as? T

    /**
     * Casts without checking, so a wrong type fails later, where the caller uses the value.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> dataByKey(key: String): T? = data[key]?.let { it as T }

    /**
     * Saves the JSON first, then the in-memory entry. The init block above restores only the two
     * DEFAULT_KEY maps on a later start.
     */
    fun setDataByKey(key: String, value: Any) {
        SPUtils.getInstance().put(key, GsonUtils.toJson(value))
        data!![key] = value
    }

    override fun isTeacher(): Boolean {
        return _config.isTeacher()
    }

    /**
     * userId is not forwarded, so it keeps the interface default whatever config is passed here.
     */
    fun init(config: DefaultConfig) {
        this._config = config
    }

    override fun showToast(context: Context, text: String) {
        return _config.showToast(context, text)
    }

    override fun isKeFu(account: String?): Boolean {
        return _config.isKeFu(account)
    }

    override fun remarkCache(): MutableMap<String, RemarkInfo> {
        return _config.remarkCache()
    }

    override fun isStu(): Boolean {
        return _config.isStu()
    }

    override fun serviceCategory(account: String?): Int {
        return _config.serviceCategory(account)
    }

    override fun getSpCache(key: String): String {
        return _config.getSpCache(key)
    }

    override fun saveSpCache(key: String, value: String?) {
        _config.saveSpCache(key, value)
    }

    override fun getConsultationList(): MutableMap<String, Boolean> {
        return _consultationList
    }


}
