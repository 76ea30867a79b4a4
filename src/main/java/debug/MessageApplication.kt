/*
 * Debug Android application that starts the messaging SDK, the router, the messaging UI kit and
 * the rock SDK at startup. MultiDex is installed in attachBaseContext, which runs before onCreate.
 * onCreate initialises Config, DemoCache and NIMClient in every process. The remaining setup runs
 * only in the main process, in this order: activity lifecycle tracking, routes, UIKit,
 * NIMInitManager, then the rock SDK.
 */
package debug

import android.app.Application
import android.content.Context
import android.os.Build
import androidx.multidex.MultiDex
import androidx.webkit.WebViewCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.ixratro.aigcstar.tata.MainApplication
import com.ixtavan.rock.RockBuilder
import com.ixtavan.rock.RockClient
import com.ixtavan.rock.provider.LatLng
import com.ixtavan.tata.common.Config
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.user.DeviceIdManager
import com.ixtavan.tata.common.utils.CacheUtils
import com.ixtavan.tata.common.utils.RockUtils
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.BackendEnv
import com.ixtavan.tata.library.utils.ActivityUtils
import com.ixtavan.tata.library.utils.AppUtils
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.MessageActivity
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.NIMInitManager
import com.netease.nim.demo.NimSDKOptionConfig
import com.netease.nim.demo.config.preference.Preferences
import com.netease.nim.demo.event.DemoOnlineStateContentProvider
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.UIKitOptions
import com.netease.nim.uikit.business.contact.ContactHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.util.NIMUtil
import java.util.Locale

class MessageApplication: Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex is installed here so that classes in secondary dex files can be loaded before
        // onCreate runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        Config.init(this, AppConfig.VersionInfo("3.3.5", 98, "abc123sa"))
        //云信组件化-------start
        // 以下逻辑只在主进程初始化时执行
        DemoCache.setContext(this)
        // This call reads the loginInfo getter, which is null when no account and token are
        // stored. It sits before the main-process check, so every process of the app initialises
        // NIMClient.
        NIMClient.init(this, loginInfo, NimSDKOptionConfig.getSDKOptions(this, MessageActivity::class.java, BackendEnv.getInstance().HOST))
        // Other processes stop after Config, the DemoCache context and NIMClient.
        if (NIMUtil.isMainProcess(this)) {
            ActivityUtils.getInstance().registerActivityLifecycle(this)
            initRouter()
            // 初始化NimUIKit模块
            initUIKit()
            NIMInitManager.getInstance().init(true)
            //初始化rock sdk
            initRocketSDK()
        }

        //云信组件化-------end
    }

    private fun initRouter() {
        // the route tables, as MainApplication registers them
        MainApplication.registerRoutes()
        // The route tables are registered before ARouter.init is called.
        ARouter.init(this);
    }
    private fun initRocketSDK() {
        var builder = RockBuilder()
        // These parameters, the device model and the WebView major version, go to the rock SDK
        // through setParams.
        var map = mutableMapOf<String, String>()
        map.put("device", Build.MODEL)
        var webViewPackageInfo = WebViewCompat.getCurrentWebViewPackage(this)
        Blog.d("webview_version", "${webViewPackageInfo?.packageName},${webViewPackageInfo?.versionName}")

        // When no WebView package is found, neither WebView key is added. For example, a
        // versionName of "120.0.6099.230" is split on "." and stored as "120".
        if (webViewPackageInfo != null) {
            // A package name containing "huawei" is stored under huawei_webview; any other package
            // is stored under android_webview.
            if (webViewPackageInfo.packageName.contains("huawei")) {
                map.put("huawei_webview", webViewPackageInfo.versionName.split(".").get(0))
            } else {
                map.put("android_webview", webViewPackageInfo.versionName.split(".").get(0))
            }
        }
        builder.setNamespace("ei")
            .setLocationProvider {
                LatLng(0.0, 0.0)
            }.setAppVersion(AppUtils.getVerName(this))
            .setDeviceId(DeviceIdManager.getInstance().getSafeDeviceId())
            .setParams(map)
            .setBetaEnv(!AppConfig.isProduceEnv())
            .setLoggingEnabled(false)
            .setSyncListener {
                RockUtils.parseGoTuTeam()
                RockUtils.parseMedal()
                Blog.i("APP", "rock onSyncFinished")
            }
        var userId = AuthManager.getInstance().getCurrentUserInfo().displayNumber
        // An empty displayNumber leaves the builder without a user id.
        if (userId.isNotEmpty()) {
            builder.setUserId(userId)
        }
        RockClient.init(this, builder)
    }

    private fun buildUIKitOptions(): UIKitOptions {
        val options = UIKitOptions()
        options.appCacheDir = CacheUtils.getNimCacheDir(this)
        // 设置app图片/音频/日志等缓存目录
        return options
    }

    private fun initUIKit() {
        // 初始化
        NimUIKit.init(this, buildUIKitOptions())

        // IM 会话窗口的定制初始化。
        SessionHelper.init()

        // 通讯录列表定制初始化
        ContactHelper.init()

        // The online-state provider is set only after NimUIKit.init has run.
        NimUIKit.setOnlineStateContentProvider(DemoOnlineStateContentProvider())
    }

    /**
     * This getter is recomputed on each read, and both account and token must be non-empty.
     * DemoCache receives the account lowercased with the default locale, while LoginInfo keeps the
     * stored casing. For example, "Alice" is cached as "alice" but passed to LoginInfo as "Alice".
     */
    private val loginInfo: LoginInfo?
        get() {
            val account = Preferences.getUserAccount()
            val token = Preferences.getUserToken()
            if (!account.isNullOrEmpty() && !token.isNullOrEmpty()) {
                DemoCache.setAccount(account.lowercase(Locale.getDefault()))
                return LoginInfo(account, token)
            } else {
                return null
            }
        }

}
