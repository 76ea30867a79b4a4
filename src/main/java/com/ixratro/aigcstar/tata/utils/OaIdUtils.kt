/*
 * Collects the advertising identifiers oaid, vaid and aaid through the MSA mdid SDK, caches them
 * with SPUtils, and returns them to callers together with a device id and a saved UUID. The first
 * read of dataResult loads the cached map and starts initSdk on the IO scope. initSdk gets the
 * certificate over HTTP, falling back to the stored copy, then loads the native library and calls
 * init on the main thread. The SDK reports identifiers through onSupport, which writes them into
 * dataResult on the main scope and saves them. getInfo polls dataResult until it has entries or
 * its poll limit is reached.
 */
package com.ixratro.aigcstar.tata.utils

import android.content.Context
import android.os.Build
import android.telephony.TelephonyManager
import com.ixtavan.ei.common.config.AppConfig
import com.ixtavan.tata.common.user.DeviceIdManager
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier
import com.bun.miitmdid.pojo.IdSupplierImpl
import java.io.IOException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *@描述:oaid获取和sdk初始化
 */
object OaIdUtils : IIdentifierListener {
    private var isInit = false //初始化sdk

    /**
     * Lazy, so the first getInfo call both restores cached identifiers and starts initSdk. The map
     * is returned at once, so a non-empty cache lets getInfo answer before the SDK reports.
     */
    private val dataResult: ConcurrentHashMap<String, String> by lazy {
        val infoMap = ConcurrentHashMap<String, String>()
        SPUtils.getOaInfo()?.let {
            // Null values are dropped so the cached entries fit a String-to-String map.
            infoMap.putAll(it.filterValues { v -> v != null }.cast<Map<String, String>>())
        }
        GlobalCoroutineScope.ioScope.launch {
            initSdk()
        }
        infoMap
    }

    /**
     * 未初始化时拉取证书并初始化SDK，拿不到证书则延迟重试（间隔最多5秒）
     */
    private suspend fun initSdk(time: Int = 0) {
        // isInit is read on the main thread, the same thread init sets it on.
        val isInitSdk = withContext(Dispatchers.Main) { isInit }
        if (isInitSdk) {
            return
        }
        //网络读取，失败则使用本地缓存
        val remoteCert = try {
            "https://cdn.example/tarot/apk/file/com.ixratro.aigcstar.tata.cert.pem".httpGet().also { SPUtils.writeString("com.ixratro.aigcstar.tata.cert.pem", it) }
        } catch (e: Exception) {
            SPUtils.readString("com.ixratro.aigcstar.tata.cert.pem")
        }
        if (remoteCert.isNullOrEmpty()) {
            // The wait grows by one second per failed attempt and is capped at five, giving 1, 2,
            // 3, 4, 5, 5… seconds until a certificate is found.
            val nextTime = (time + 1).coerceAtMost(5)
            delay(nextTime * 1000L)
            initSdk(nextTime)
        } else {
            withContext(Dispatchers.Main) {
                try {
                    // Errors thrown by loadLibrary or init are caught here, so a failed load ends
                    // this attempt without a crash.
                    System.loadLibrary("msaoaidsec")
                    init(remoteCert)
                } catch (e: Error) {
                }
            }
        }
    }

    /**
     * 获取oaid 需要获取到数据才会回调，否则会一直等待，请在协程中使用
     */
    suspend fun getInfo(count: Int = 0, block: (Map<String, String>) -> Unit) {
        // Polls every 20 ms for up to 500 rounds, about 10 seconds. After that it delivers
        // whatever is present, which may be only androidId and uuid.
        if (dataResult.isNotEmpty() || count >= 500) {
            // Copies the map so adding androidId and uuid leaves the shared cache unchanged.
            val map = dataResult.toMutableMap()
            val androidId = androidId()
            map["androidId"] = androidId
            map["uuid"] = uuid
            block(map)
        } else {
            delay(20)
            getInfo(count + 1, block)
        }
    }

    private fun init(certContent: String) {
        // Set before the SDK calls, so later initSdk calls return early even if certificate init
        // fails.
        isInit = true
        val isCertInit = MdidSdkHelper.InitCert(AppConfig.application, certContent)
        try {
            MdidSdkHelper.setGlobalTimeout(5000)
        } catch (e: Error) {
            e.printStackTrace()
        }
        if (isCertInit) {
            val ret = MdidSdkHelper.InitSdk(AppConfig.application, true, true, true, true, this)
            val idSupplier = IdSupplierImpl()
            when (ret) {
                // 这些返回码不会触发回调，手动回调一次
                1008611,
                1008612,
                1008613,
                1008615,
                1008616 -> {
                    this.onSupport(idSupplier)
                }

                else -> {
                    // 其他情况结果由SDK回调onSupport传入
                }
            }
        }
    }


    /**
     * 获取androidId
     */
    fun androidId(): String {
        return try {
            // Any exception from DeviceIdManager yields an empty string.
            DeviceIdManager.getInstance().deviceId
        } catch (e: Exception) {
            ""
        }
    }

    private fun String.loadCertFromAssets(context: Context): String {
        return try {
            context.assets.open(this).bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            ""
        }
    }

    fun getIMEI(): String? {
        return try {
            val tm =
                AppConfig.application.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Uses imei on Android Q and later and deviceId below that. Any exception, such as
                // a SecurityException, gives null.
                tm?.imei
            } else {
                tm?.deviceId
            }
        } catch (e: Exception) {
            null
        }
    }

    override fun onSupport(idSupplier: IdSupplier?) {
        // A null supplier counts as unsupported and unlimited, so nothing is stored.
        val isSupport = idSupplier?.isSupported ?: false
        val isLimit = idSupplier?.isLimited ?: false
        val oaid = idSupplier?.oaid
        val vaid = idSupplier?.vaid
        val aaid = idSupplier?.aaid
        GlobalCoroutineScope.mainScope.launch {
            if (isSupport) {
                // When tracking is limited, no identifier is stored or saved.
                if (isLimit) {
                    //用户关闭广告追踪
                    return@launch
                }

                if (oaid.isNullOrEmpty().not()) {
                    // 获取oaid
                    dataResult["oaid"] = oaid.toString()
                }

                if (vaid.isNullOrEmpty().not()) {
                    // 获取vaid
                    dataResult["vaid"] = vaid.toString()
                }

                if (aaid.isNullOrEmpty().not()) {
                    // 获取aaid
                    dataResult["aaid"] = aaid.toString()
                }
                // Saves the whole map, so identifiers kept from earlier runs are saved along with
                // new ones.
                SPUtils.saveOaInfo(dataResult)
                println("=====dataResult:${dataResult.toJsonString()}")
            }
        }
    }

    /**
     * The UUID is generated once and stored under "uuid". Later reads return the saved value, so
     * it stays the same across launches.
     */
    var uuid: String = run {
        val savedUuid = SPUtils.readString("uuid", null)
        if (savedUuid == null) {
            val uuid = UUID.randomUUID().toString()
            SPUtils.writeString("uuid", uuid)
            uuid
        } else {
            savedUuid
        }
    }

}
