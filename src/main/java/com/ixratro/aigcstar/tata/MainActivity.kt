/*
 * Hosts the React Native "AppTarot" component and links it to the native IM SDK and app services.
 * onCreate registers with EventBus, but SDK-dependent setup waits until an InitSdkEvent reaches
 * init(), which sets isInit. onResume, onStop and onDestroy skip their SDK work while isInit is
 * false. Launch and new intents go through parseScheme to route notifications and deep links into
 * JavaScript. Received card-ask messages are enriched with sender info and forwarded to JavaScript
 * through an ARouter-provided bridge. onDestroy removes the message observer and then kills the
 * process.
 */
package com.ixratro.aigcstar.tata

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.view.WindowManager
import android.webkit.WebSettings
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.event.InitSdkEvent
import com.ixtavan.tata.common.provider.IImToRnProvider
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.utils.NotificationUtils
import com.ixtavan.tata.common.utils.TaTaRNUtils
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.KeyBoardUtil
import com.ixtavan.tata.message.utils.UnReadCountHelper
import com.ixtavan.tata.message.utils.rn.NimInIt
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.ixratro.aigcstar.tata.rnmodule.TaTaNativeModule
import com.ixratro.aigcstar.tata.room.voice.RoomAppConfig
import com.ixratro.aigcstar.tata.utils.ActivityResultHelper
import com.ixratro.aigcstar.tata.utils.NotificationHelper
import com.ixratro.aigcstar.tata.utils.PersistentService
import com.ixratro.aigcstar.tata.utils.SPUtils
import com.ixratro.aigcstar.tata.utils.addCallback
import com.ixratro.aigcstar.tata.utils.invokeCallback
import com.netease.nim.demo.session.extension.CardAskAttachment
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.impl.provider.DefaultUserInfoProvider
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.sdk.auth.AuthServiceObserver
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.IMMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : ReactActivity() {

    /**
     * Set only by init(); it gates the SDK calls in the lifecycle methods.
     */
    var isInit = false

    /**
     * Returns the name of the main component registered from JavaScript. This is used to schedule
     * rendering of the component.
     */
    override fun getMainComponentName(): String = "AppTarot"

    /**
     * Returns the instance of the [ReactActivityDelegate]. There the RootView is created and you can
     * specify the renderer you wish to use - the new renderer (Fabric) or the old renderer
     * (Paper).
     */
    override fun createReactActivityDelegate(): ReactActivityDelegate =
            DefaultReactActivityDelegate(
                    this,
                    mainComponentName,
                    // If you opted-in for the New Architecture, we enable the Fabric Renderer.
                    DefaultNewArchitectureEntryPoint.fabricEnabled
            )

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme)
        // Passing null instead of savedInstanceState means no saved state is restored, so the
        // React view starts fresh after recreation.
        super.onCreate(null)
        // Registration has to happen before InitSdkEvent is posted, or init() and
        // onChangeSoftInputMode never run; onDestroy undoes it.
        EventBus.getDefault().register(this)
        try {
            // Any error here is swallowed and leaves userAgentString unchanged; a null result is
            // stored as an empty string.
            val defaultUA = WebSettings.getDefaultUserAgent(this)
            RoomAppConfig.userAgentString = defaultUA ?: ""
        } catch (e: Throwable) {
        }
        ActivityResultHelper.initialize(this)
        setStatusBar()
    }

    private fun setStatusBar() {
        // Dark status-bar icons, a transparent navigation bar, and content drawn edge to edge
        // behind the system bars.
        WindowInsetsControllerCompat(window, window.decorView).isAppearanceLightStatusBars = true
        window.navigationBarColor = Color.TRANSPARENT
        WindowCompat.setDecorFitsSystemWindows(window, false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun init(event: InitSdkEvent) {
        // The launch intent is parsed here, not in onCreate; later intents come through
        // onNewIntent.
        isInit = true
        parseScheme(intent)
        // Resize for the soft keyboard is set only on API level 29 and below.
        if (Build.VERSION.SDK_INT <= 29) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }
        observeOnlineStatus(true)
        observeRecentContact()
        // The same receiveMessage instance must be passed to the unregistering call in onDestroy.
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(receiveMessage, true)
        TaTaRNUtils.getCurrentRoute()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        try {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            // Callbacks are stored under the request code as a string; the result is true only
            // when the first grant result is granted, so an empty result array gives false.
            // Exceptions are ignored.
            val func = popCallback(requestCode.toString())
            func?.invoke(grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        } catch (e: Exception) {
            //ignore
        }
    }

    private fun observeOnlineStatus(register: Boolean) {
        NIMClient.getService(AuthServiceObserver::class.java).observeOnlineStatus({ statusCode ->
            Blog.d("observeOnlineStatus", "StatusCode: $statusCode")
            // When the SDK will not log in again on its own, stored user info is cleared and a
            // re-login dialog is shown; after a successful login, the unread count is refreshed
            // 4000 ms later on the main thread.
            if (statusCode.wontAutoLogin()) {
                Blog.d("observeOnlineStatus", "StatusCode: wontAutoLogin")
                SPUtils.clearUserInfo()
                AuthManager.getInstance().reLoginWithDialog()
            } else if (statusCode == StatusCode.LOGINED) {
                Handler(Looper.getMainLooper()).postDelayed({
                    UnReadCountHelper.updateUnreadCount()
                },
                        4000
                )
            }
        }, register)
    }

    private fun observeRecentContact() {
        UnReadCountHelper.registerUnreadCountObserverOrNot(true)
    }

    /**
     * Receives every String posted on the default EventBus, not only "enterP2P".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onChangeSoftInputMode(event: String) {
        // "enterP2P" keeps adjust-resize with the keyboard hidden; any other string drops resize
        // and also hides the keyboard. Both paths then refresh the current route.
        if (event == "enterP2P") {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            TaTaRNUtils.getCurrentRoute()
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            KeyBoardUtil.hideKeyBoard(this)
            TaTaRNUtils.getCurrentRoute()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!isInit) return
        try {
            TaTaRNUtils.getCurrentRoute()
        } catch (e: Exception) {
            //ignore
        }
    }

    override fun onStop() {
        super.onStop()
        if (!isInit) return
        // Message notifications are turned back on whenever the activity is no longer visible.
        MessageHelper.enableMsgNotification(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering comes before the isInit check because registration in onCreate happens
        // regardless of initialization.
        EventBus.getDefault().unregister(this)
        if (!isInit) return
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(receiveMessage, false)
        // Runs after the observer is removed; the process is ended.
        killAppAndChildren()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        parseScheme(intent)
    }

    private fun parseScheme(intent: Intent) {
        // Every intent is first passed to parseNotification, whether or not it carries a URI.
        TaTaRNUtils.parseNotification(intent)
        val uri = intent.data
        if (uri != null) {
            val urlStr = uri.toString()
            TaTaRNUtils.parseNotificationByUriEmpty(uri)
            if (urlStr.startsWith("yjtata://")) {
                addCallback {
                    TaTaRNUtils.clickNotificationWithUrl(uri.toString().replace("yjtata://", "yjtataAction://"))
                }
                if (RoomAppConfig.didLoadSplashPage) {
                    invokeCallback()
                }
            }
        }
        // All notifications are cleared and the current promise is resolved for every intent
        // handled here.
        NotificationUtils.removeAllNotification(this@MainActivity)
        NotificationHelper.resolveCurrentPromise()
        if (intent.hasExtra("activityName")) {
            val activityName = intent.getStringExtra("activityName");
            // The event is sent only for a non-empty activityName once the splash page has loaded;
            // otherwise nothing is sent.
            if (!activityName.isNullOrEmpty() && RoomAppConfig.didLoadSplashPage) {
                TaTaNativeModule.sendNormalEventMap(
                        "touchReceiveNotification",
                        mapOf(
                                "activityName" to activityName
                        )
                )
            }
        }
    }

    /**
     * Kill app and all services and background services created by the app.
     */
    private fun killAppAndChildren() {
        // Stops PersistentService, asks the system to kill this package's background processes,
        // and then kills the current process.
        val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Stop services:
        stopServices()
        activityManager.killBackgroundProcesses(packageName)
        activityManager.killBackgroundProcesses(packageName)
        // Kill running process:
        Process.killProcess(Process.myPid())
    }

    private fun stopServices() {
        val context = this.applicationContext
        val changeServiceIntent = Intent(context, PersistentService::class.java)
        context.stopService(changeServiceIntent)
    }

    /**
     * Does nothing until NimInIt.dataSync is true; after that, each message with a
     * CardAskAttachment triggers an asynchronous lookup of the sender.
     */
    private val receiveMessage = Observer<List<IMMessage>> { messages ->
        if (!NimInIt.dataSync) return@Observer

        messages.forEach { message ->
            val attachment = message.attachment
            if (attachment is CardAskAttachment) {
                val cardAskAttachmentData = attachment.cardAskAttachmentData
                val accountId = message.fromAccount
                val userInfoProvider = NimUIKit.getUserInfoProvider()
                (userInfoProvider as DefaultUserInfoProvider).getUserInfo(
                        accountId
                ) { _, bean, _ ->

                    if (bean == null) {
                        // If the sender's info is unavailable, that message is dropped.
                        return@getUserInfo
                    }

                    val questionId = cardAskAttachmentData.question.questionId
                    val consultantOnline = cardAskAttachmentData.question.consultantOnline

                    // The bridge is looked up on every message, and the event is sent only if the
                    // object returned implements IImToRnProvider.
                    val wImToRnProvider = ARouter.getInstance().build(
                            "/app/imToRn"
                    ).navigation()

                    val params = mapOf(
                            "userId" to bean.userId,
                            "nickname" to bean.name,
                            "avatar" to bean.avatar,
                            "questionId" to questionId,
                            "consultantOnline" to consultantOnline
                    )

                    if (wImToRnProvider is IImToRnProvider) {
                        wImToRnProvider.sendNormalEvent("onQuestionReminder", params)
                    }
                }
            }
        }
    }
}
