/*
 * Sets up the NIM instant-messaging SDK and related app services once per process, then manages
 * login, logout and login-state callbacks for one account. init stores the account, token and
 * goLogin callback and initializes the SDK. In the main process it also registers an init-complete
 * observer, and when that observer reports true, retryLogin logs in with the stored credentials.
 * nimLogin, nimLogout and the listener callbacks share the account, token, isLogin and
 * isLoggingOutManually fields, so a manual logout suppresses the LOGOUT status that would
 * otherwise call goLogin. onDataSync keeps dataSync current for callers.
 */
package com.ixtavan.tata.message.utils.rn

import android.app.Application
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.Config
import com.ixtavan.tata.common.event.LoginMessageEvent
import com.ixtavan.tata.common.provider.IImToRnProvider
import com.ixtavan.tata.common.provider.IMLoginService
import com.ixtavan.tata.common.utils.CacheUtils
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.http.BackendEnv
import com.ixtavan.tata.library.manager.skin.SkinManager
import com.ixtavan.tata.library.provider.RouteServiceManager
import com.ixtavan.tata.library.utils.ActivityUtils
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.NetUtil
import com.ixtavan.tata.message.utils.LingXiMixPushMessageHandler
import com.downloader.PRDownloader
import com.hihonor.push.sdk.HonorPushClient
import com.huawei.hms.support.common.ActivityMgr
import com.netease.nim.demo.DemoCache
import com.netease.nim.demo.NIMInitManager
import com.netease.nim.demo.NimSDKOptionConfig
import com.netease.nim.demo.event.DemoOnlineStateContentProvider
import com.netease.nim.demo.mixpush.BJHLDemoPushContentProvider
import com.netease.nim.demo.session.SessionHelper
import com.netease.nim.demo.session.extension.CallbackNotificationAttachment
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.UIKitOptions
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.lifecycle.SdkLifecycleObserver
import com.netease.nimlib.sdk.mixpush.NIMPushClient
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.util.NIMUtil
import com.netease.nimlib.sdk.v2.V2NIMError
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginDetailListener
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginListener
import com.netease.nimlib.sdk.v2.auth.V2NIMLoginService
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMConnectStatus
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncState
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMDataSyncType
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginClientChange
import com.netease.nimlib.sdk.v2.auth.enums.V2NIMLoginStatus
import com.netease.nimlib.sdk.v2.auth.model.V2NIMKickedOfflineDetail
import com.netease.nimlib.sdk.v2.auth.model.V2NIMLoginClient
import com.netease.nimlib.sdk.v2.auth.option.V2NIMLoginOption
import com.netease.yunxin.kit.corekit.im2.IMKitClient
import com.netease.yunxin.kit.corekit.im2.extend.FetchCallback
import kotlinx.coroutines.delay
import org.greenrobot.eventbus.EventBus

/**
 * Single process-wide instance registered as both the login listener (in nimLogin) and the login
 * detail listener (in init), so every field below is shared across those callbacks.
 */
object NimInIt : V2NIMLoginListener, V2NIMLoginDetailListener {
    private const val TAG = "nimLogin"
    /**
     * Guards init so a second call returns before touching credentials or re-initializing the SDK.
     */
    private var isInit = false
    private var account: String? = null
    private var token: String? = null
    /**
     * Keeps the received-message observer from being registered twice.
     */
    private var callbackObserverRegistered = false
    /**
     * Main-looper handler that runs the 500 ms login retries and the delayed reset of the
     * manual-logout flag.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set from the main-process init-complete observer; initNimSDK polls it.
     */
    private var isNimInit = false
    @Volatile
    private var isLoggingOutManually = false
    @Volatile
    internal var isLogin = false

    /**
     * True only while the latest onDataSync state is COMPLETED; a successful logout also resets it
     * to false.
     */
    var dataSync = false

    /**
     * Sends the user back to login; it is invoked on a non-manual LOGOUT status, on being kicked
     * offline, and on retryLogin failures that are not retried.
     */
    private var goLogin:(()-> Unit)?=null
    /**
     * Only the first call has any effect, so later calls with other credentials are ignored and
     * switching accounts has to go through nimLogin.
     */
    fun init(
        application: Application,
        account: String,
        token: String,
        notificationEntrance: Class<*>,
        goLogin:()-> Unit
    ) {
        if (isInit) {
            return
        }
        isInit = true
        this.account = account
        this.token = token
        this.goLogin = goLogin
        // Fallback version info, kept if the package lookup below throws.
        var versionInfo:AppConfig.VersionInfo = AppConfig.VersionInfo("4.3.0", 110,"abc123sa")
        try {
            //获取包管理器
            val pm: PackageManager = application.getPackageManager()
            //获取包信息
            val packageInfo = pm.getPackageInfo(application.packageName, 0)
            versionInfo = AppConfig.VersionInfo(packageInfo.versionName, packageInfo.versionCode,"abc123sa")
        } catch (e: Exception) {

        }

        // Any exception from Config.init is swallowed so SDK setup continues.
        kotlin.runCatching {
            Config.init(application,versionInfo)
        }
        DemoCache.setContext(application)
        // SDK初始化
        val sdkOptions: SDKOptions = NimSDKOptionConfig.getSDKOptions(application,notificationEntrance,BackendEnv.getInstance().HOST)
        // Runs in every process; the block below runs only in the main process.
        IMKitClient.init(application, sdkOptions, null)
        // 以下逻辑只在主进程初始化时执行
        if (NIMUtil.isMainProcess(application)) {
            val sdkLifecycleObserver = NIMClient.getService(SdkLifecycleObserver::class.java)
            // Registers the observer that starts retryLogin once main-process init completes.
            sdkLifecycleObserver.observeMainProcessInitCompleteResult(observer,true)
            ActivityUtils.getInstance().registerActivityLifecycle(application)
            initRouter(application)
            initUIKit(application)
            registerCallbackReceiveObserver()
            NIMInitManager.getInstance().init(true)

            NIMPushClient.registerMixPushMessageHandler(LingXiMixPushMessageHandler())
            initPRDownloader(application)

            // 暗黑模式监听
            initTheme()

            // 推送
            initPush(application)
            var loginService: V2NIMLoginService = NIMClient.getService(V2NIMLoginService::class.java)
            // Adds this object for kicked-offline, client-change and data-sync callbacks; the
            // login-status listener is added separately in nimLogin.
            loginService.addLoginDetailListener(this);
        }
    }

    /**
     * Handles each received batch, acting only on messages whose attachment is a
     * CallbackNotificationAttachment and branching on its state.
     */
    private val callbackReceiveObserver = Observer<List<IMMessage>> { messages ->
        messages?.forEach { msg ->
            val attachment = msg.attachment
            if (attachment is CallbackNotificationAttachment) {
                when (attachment.data.state) {
                    // State 1 forwards the popup only for messages from another account; null
                    // values are dropped, so {a=1, b=null} becomes {a=1}, and a null popup becomes
                    // an empty map.
                    1 -> {
                        if (msg.fromAccount != IMKitClient.account()) {
                            val payload = attachment.data.popup
                                ?.filterValues { it != null }
                                ?.mapValues { it.value!! }
                                ?: emptyMap()
                            TaTaRNUtils.sendOrBufferCallbackNotification(payload)
                        }
                    }
                    // States 2, 3 and 4 forward the state and record id whoever sent the message.
                    2, 3, 4 -> {
                        TaTaRNUtils.sendCallbackRecord(
                            attachment.data.state,
                            attachment.data.callbackRecordId
                        )
                    }
                    else -> {}
                }
            }
        }
    }

    private fun registerCallbackReceiveObserver() {
        if (callbackObserverRegistered) {
            return
        }
        callbackObserverRegistered = true
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(callbackReceiveObserver, true)
    }

    /**
     * Returns at once when already logged in or when the credentials are empty, for example after
     * nimLogout clears them, and that early return is what ends pending retries.
     */
    private fun retryLogin(){
        if (isLogin || account.isNullOrEmpty() || token.isNullOrEmpty()){return}
        // While offline, checks again every 500 ms without calling login.
        if (!NetUtil.isConnected()){
            handler.postDelayed({
                retryLogin()
            },500)
        }else{
            nimLogin(account!!,token!!,false,{
                isLogin = true
            }, onFailedFallback = { code: Int, s: String? ->
                when(code){
                    // These two codes retry after 500 ms; any other failure ends the loop.
                    192002 ,192001  -> {
                        handler.postDelayed({
                            retryLogin()
                        },500)
                    }
                    else -> {
                        // Credentials are cleared only when a goLogin callback exists, so a later
                        // retryLogin returns early instead of reusing them.
                        if (goLogin!=null){
                            account = null
                            token = null
                        }
                        goLogin?.invoke()
                    }
                }
            })
        }
    }
    /**
     * Receives the main-process init result; only a true value starts the first login attempt.
     */
    private val observer = Observer<Boolean> {
        isNimInit = it ==true
        if ( isNimInit){
            retryLogin()
        }
        Blog.d("NimMessageInIt","observeMainProcessInitCompleteResult: $isNimInit")
    }
    private fun initRouter(app: Application) {
        ARouter.init(app)
    }

    private fun buildUIKitOptions(app: Application): UIKitOptions {
        val options = UIKitOptions()
        // app缓存，清理缓存时会被清理
        options.appCacheDir = CacheUtils.getNimCacheDir(app)
        return options
    }

    private fun initUIKit(app: Application) {
        // 初始化，使用 uikit 默认的用户信息提供者
        NimUIKit.init(app, buildUIKitOptions(app))

        // 会话窗口的定制初始化。
        SessionHelper.init()

        NimUIKit.setCustomPushContentProvider(BJHLDemoPushContentProvider())
        NimUIKit.setOnlineStateContentProvider(DemoOnlineStateContentProvider())
    }

    /**
     * Suspends, checking every 100 ms, until the init observer reports true, then runs callback;
     * there is no timeout, so it keeps waiting outside the main process, where the observer is
     * never registered.
     */
    suspend fun initNimSDK( application: Application,
                            account: String,
                            token: String,callback:() -> Unit){

        Blog.d("initNimSDK","initNimSDK start.")
        while ( !isNimInit){
            Blog.d("initNimSDK","initNimSDK.isNimInit: $isNimInit, isInitComplete: ${NimUIKit.isInitComplete()}")
            delay(100)
        }
        callback()
        Blog.d("initNimSDK","initNimSDK end.")
    }

    /**
     * Keeps the flag set for one second after the logout outcome, so a LOGOUT status that arrives
     * late is still ignored.
     */
    internal fun finishManualLogout() {
        handler.postDelayed({ isLoggingOutManually = false }, 1000)
    }

    /**
     * Each call resets both flags and replaces the stored credentials before logging in; force
     * maps to the option's forceMode.
     */
    fun nimLogin(account: String, token: String, force: Boolean= false,onSuccessFallback: (()->Unit)?=null,onFailedFallback: ((Int,String?)->Unit)?=null) {
        isLoggingOutManually = false
        isLogin = false
        this.account = account
        this.token = token
        Blog.d(TAG, "LoginUtil.login account: $account")
        val v2NIMLoginOption = V2NIMLoginOption()
        v2NIMLoginOption.forceMode = force
        IMKitClient.login(account, token,v2NIMLoginOption,object : FetchCallback<Void?> {
            override fun onSuccess(data: Void?) {
                DemoCache.setAccount(account)
                onSuccessFallback?.invoke()
                // The event is posted after onSuccessFallback has run.
                EventBus.getDefault().post(LoginMessageEvent(true))//登录成功触发监听
                Blog.d(TAG, "LoginUtil.login onSuccessFallback")
            }

            override fun onError(errorCode: Int, errorMsg: String?) {
                onFailedFallback?.invoke(errorCode,errorMsg)
                Blog.d(
                    TAG,
                    "LoginUtil.login onFailedFallback: $errorCode, $errorMsg"
                )
            }
        })

        // 监听登录状态
        IMKitClient.removeLoginListener(this@NimInIt)
        // Removing the listener first keeps repeated nimLogin calls from registering it more than
        // once.
        IMKitClient.addLoginListener(this@NimInIt)
    }

    /**
     * Steps run in order: set the flag and clear the credentials, tell the RN side to stop, run
     * the SDK logout, then clear stored IM data. Clearing the credentials makes any pending
     * retryLogin return.
     */
    fun nimLogout(onSuccessFallback: (()->Unit)?=null,onFailedFallback: ((Int,String?)->Unit)?=null) {
        Blog.d("nimLogout", "nimLogout")
        isLoggingOutManually = true
        account = null
        token = null

        // 1. 告诉 RN 侧停止所有 IM 操作
        var imProvider = ARouter.getInstance().build("/app/imToRn").navigation() as? IImToRnProvider
        // Without the provider the SDK logout is never called, and the caller gets code -1.
        if (imProvider == null) {
            finishManualLogout()
            onFailedFallback?.invoke(-1,"IImToRnProvider is null")
            Blog.d(TAG, "LoginUtil.logout onFailedFallback IImToRnProvider is null")
            return
        }
        imProvider.logout({
            // 2. RN 侧已停止，调用 IM SDK logout
            IMKitClient.logout(object : FetchCallback<Void?> {
                override fun onSuccess(data: Void?) {
                    // 3. IM logout 成功，清理数据并通知调用方
                    val iIMLoginService: IMLoginService? = RouteServiceManager.provide<IMLoginService>(
                        IMLoginService::class.java, "/message/imlogin"
                    )
                    // dataSync is reset before the stored IM info is cleared.
                    dataSync = false
                    iIMLoginService?.clearIMInfo(AppConfig.getApplication())
                    onSuccessFallback?.invoke()
                    finishManualLogout()
                    Blog.d(TAG, "IMKitClient.logout onSuccessFallback:")
                }

                override fun onError(i: Int, s: String?) {
                    onFailedFallback?.invoke(i,s)
                    finishManualLogout()
                    Blog.d(TAG, "IMKitClient.logout onFailedFallback $i, $s")
                }
            })
        }, {s,e->
            onFailedFallback?.invoke(s,e)
            finishManualLogout()
            Blog.d(
                TAG,
                "LoginUtil.logout onFailedFallback $s, $e"
            )
        })

    }

    private fun initPRDownloader(app: Application) {
        PRDownloader.initialize(app)
    }

    private fun initTheme() {
        SkinManager.getInstance().initApplicationTheme()
    }

    private fun initPush(app: Application) {
        ActivityMgr.INST.init(app)
        HonorPushClient.getInstance().init(app, true)
    }

    override fun onLoginStatus(status: V2NIMLoginStatus) {
        // Only LOGOUT is handled; it is ignored during a manual logout and otherwise calls
        // goLogin.
        if (status == V2NIMLoginStatus.V2NIM_LOGIN_STATUS_LOGOUT) {
            if (isLoggingOutManually) {
                Blog.d("nimLogout", "onLoginStatus LOGOUT ignored: logging out manually")
                return
            }
            goLogin?.invoke()
        }
    }


    override fun onLoginFailed(error: V2NIMError?) {
        System.out.println(error.toString())
    }

    override fun onKickedOffline(detail: V2NIMKickedOfflineDetail?) {
        //被踢需要切换到登录界面
        System.out.println(detail.toString())
        // Being kicked offline calls goLogin even while a manual logout is in progress.
        goLogin?.invoke()
    }

    override fun onLoginClientChanged(change: V2NIMLoginClientChange?, clients: MutableList<V2NIMLoginClient>?) {
        System.out.println(change.toString())
        System.out.println(clients.toString())
    }

    override fun onConnectStatus(status: V2NIMConnectStatus?) {

    }

    override fun onConnectFailed(error: V2NIMError?) {

    }

    override fun onDisconnected(error: V2NIMError?) {

    }

    override fun onDataSync(type: V2NIMDataSyncType?, state: V2NIMDataSyncState?, error: V2NIMError?) {
        // Any state other than COMPLETED, including null, sets dataSync to false.
        dataSync = state == V2NIMDataSyncState.V2NIM_DATA_SYNC_STATE_COMPLETED
    }
}
