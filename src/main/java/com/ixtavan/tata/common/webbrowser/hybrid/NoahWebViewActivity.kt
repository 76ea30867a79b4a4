/*
 * Hosts a hybrid web page inside a Noah engine view and connects it to native title-bar controls,
 * plugins and login tokens. onCreate reads the URL extra, builds the engine with its plugins and
 * preferences, installs the X5 web clients, then loads the page. Link clicks go through
 * shouldOverrideUrlLoading, which dials phone links, trades internal links for an authorization
 * code, or lets the engine load http(s). Plugins talk back through the INoahContainer methods and
 * through WebHandler messages that toggle title-bar views. Several fields are lateinit and are set
 * in a fixed order in onCreate, so onDestroy checks them first.
 */
package com.ixtavan.tata.common.webbrowser.hybrid

import com.alibaba.android.arouter.facade.annotation.Route
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.utils.InjectorUtils
import com.ixtavan.tata.common.utils.RockUtils
import com.ixtavan.tata.common.utils.StringUtils
import com.ixtavan.tata.common.webbrowser.hybrid.plugins.GTAccountPlugin
import com.ixtavan.tata.common.webbrowser.hybrid.plugins.GTCameraPlugin
import com.ixtavan.tata.common.webbrowser.hybrid.plugins.GTCommonHeaderPlugin
import com.ixtavan.tata.common.webbrowser.hybrid.plugins.GTPagePlugin
import com.ixtavan.tata.common.webbrowser.hybrid.plugins.GTRouterPlugin
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.http.exception.ApiException
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.utils.AppUtils
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.callaria.noah.NoahManager
import com.callaria.noah.core.NoahPreferences
import com.callaria.noah.plugin.NoahPlugin
import com.callaria.noah.x5engine.X5WebChromeClient
import com.callaria.noah.x5engine.X5WebViewClient
import com.callaria.noah.x5engine.X5WebViewEngine
import com.tencent.smtt.sdk.CookieManager
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import java.lang.ref.WeakReference

@Route(path = "/common/noah_webview")
class NoahWebViewActivity : BaseMvvmActivity<NoahWebViewActivityViewModel>(), View.OnClickListener,
    INoahContainer {

    /**
     * Holds the latest page title from onReceivedTitle, alongside the text shown in titleView.
     */
    var title: String = ""
    /**
     * Stays the URL from the launching intent; loadNewPage changes initUrl but never this.
     */
    private lateinit var originUrl: String
    private lateinit var initUrl: String
    lateinit var vConsoleHelper: VConsoleHelper
    lateinit var webParent: ViewGroup
    lateinit var titleView: TextView
    private lateinit var backImageView: ImageView
    private lateinit var moreImageView: ImageView
    private lateinit var closeImageView: ImageView
    private lateinit var noahMoreHelper: NoahMoreActionHelper
    private lateinit var mHandler: WebHandler
    private lateinit var noahManager: NoahManager

    override fun getLayout(): Int {
        return R.layout.activity_noah_web_view
    }

    companion object {
        const val URL: String = "url"
        const val TAG: String = "NoahWebViewActivity"
        /**
         * Lives in the companion object, so setting it from one instance is seen by every later
         * instance in the process.
         */
        var enableConsole = false

        /**
         * Runs on the main looper, so plugins may post messages to it from any thread, and it
         * reaches the activity through a WeakReference that is checked on each message.
         */
        class WebHandler(val activity: NoahWebViewActivity) : Handler(Looper.getMainLooper()) {
            private val mActivity = WeakReference(activity)

            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                mActivity.get()?.let { activity ->
                    when (msg.what) {
                        // Codes 11 and 14 both hide the title bar, 12 shows it, 19 and 20 show and
                        // hide the more button, and 21 sets the title text from msg.obj, which
                        // must be a String or the cast throws.
                        11, 14 -> {
                            activity.getTitleBarLayout().visibility = View.GONE
                        }
                        12 -> {
                            activity.getTitleBarLayout().visibility = View.VISIBLE
                        }
                        19 -> {
                            activity.moreImageView.visibility = View.VISIBLE
                        }
                        20 -> {
                            activity.moreImageView.visibility = View.GONE
                        }
                        21 -> {
                            (msg.obj as String).apply {
                                activity.titleView.text = this
                            }
                        }
                    }
                }
            }
        }
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getNoahWebViewActivityViewModelFactory()
    }

    override fun getLeftView(context: Context): View {
        backImageView = TitleBarHelper.createBackView(context) as ImageView
        backImageView.setOnClickListener(this)
        return backImageView
    }


    override fun getMiddleViewAligned(context: Context) = false

    override fun getMiddleView(context: Context): View {
        val view = LayoutInflater.from(this).inflate(R.layout.common_web_browser_middle_title_view, null)
        // Keeps 80dp of padding on each side, so the title text stays within the middle region
        // between the left and right views.
        view.setPadding(ScreenUtil.dip2px(80f), 0, ScreenUtil.dip2px(80f), 0)
        titleView = view.findViewById(R.id.webBrowserMiddleViewTitle)
        TextViewCompat.setTextAppearance(titleView, com.ixtavan.tata.library.R.style.WebTitleTextStyle)
        // Each tap on the title area raises the helper's counter; only the tenth tap sets
        // enableConsole and closes the page.
        view.setOnClickListener {
            vConsoleHelper.apply {
                titleClickTimes += 1
                if (titleClickTimes == 10) {
                    enableConsole = true
                    this@NoahWebViewActivity.finish()
                }
            }
        }
        return view
    }

    override fun getRightView(context: Context): View {
        val view = LayoutInflater.from(this).inflate(R.layout.common_web_browser_right_view, null)
        moreImageView = view.findViewById(R.id.rightViewMore)
        closeImageView = view.findViewById(R.id.rightViewClose)
        moreImageView.setOnClickListener(this)
        closeImageView.setOnClickListener(this)
        return view
    }

    override fun onClick(v: View) {
        when (v) {
            backImageView -> onBackPressed()
            // Opens the more-actions popup, which was built with noahManager in onCreate.
            moreImageView -> noahMoreHelper.initPopWindow()
            closeImageView -> finish()
        }
    }

    /**
     * The order matters: the web clients made in initNoah read vConsoleHelper, and
     * NoahMoreActionHelper needs noahManager, so both come after their inputs and the first load
     * comes last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        getIntentData()
        // An empty or missing URL extra shows a failure toast and finishes before noahManager and
        // mHandler are assigned, which is why onDestroy checks isInitialized.
        if (TextUtils.isEmpty(initUrl)) {
            ToastUtils.showFailImageToast("参数错误")
            finish()
            return
        }
        mHandler = WebHandler(this)
        vConsoleHelper = VConsoleHelper(this)
        initNoah()
        noahMoreHelper = NoahMoreActionHelper(this, noahManager)
        noahManager.loadUrl(initUrl)
    }

    fun getIntentData() {
        initUrl = intent.getStringExtra(URL) ?: ""
        originUrl = initUrl
    }

    private fun initNoah() {
        val plugins = configPlugins()  // 获取插件列表
        val preferences = configPreference() // 获取偏好设置

        noahManager = NoahManager.getDefault(this)
        // Passes the plugin list and preferences in; the engine view is only read after init.
        noahManager.init(GTNoahContext(this, ""), plugins, preferences, null)

        val noahView = noahManager.view // 获取NoahEngine的真实View
        webParent = findViewById(R.id.webview_container)
        // Inserts the engine view at index 0 so any other children of the container are drawn
        // above it.
        webParent.addView(noahView, 0)

        // The custom clients, title tracking, token injection and cookie settings apply only when
        // the engine view is an X5 WebView.
        if (noahView is WebView) {
            val webView = noahView
            webView.setWebChromeClient(setWebChromeClient())
            webView.setWebViewClient(setWebViewClient())
            setCookie(webView)
        }
    }

    private fun configPlugins(): List<NoahPlugin> = listOf(
        GTPagePlugin(this),
        GTAccountPlugin(this),
        GTCameraPlugin(this),
        GTCommonHeaderPlugin(this),
        GTRouterPlugin(this))

    /**
     * Gives the engine the start URL, debug off, and a user-agent suffix.
     */
    private fun configPreference(): NoahPreferences {
        return NoahPreferences().apply {
            set("url", initUrl)
            set("debug", false)

            set("AppendUserAgent", getUserAgentAppendix())
        }
    }

    /**
     * With version name V the suffix is " gaotuapp-android/noah/LingXi-android-ei-V"; the leading
     * space keeps it apart from the existing user agent it is appended to.
     */
    private fun getUserAgentAppendix(): String {
        val currentVersion = String.format(
            "LingXi-android-ei-%s",
            AppUtils.getVerName(this)
        )
        val userAgentAppendix = " gaotuapp-android/noah/$currentVersion"
        Blog.d(TAG, "UserAgent后缀：$userAgentAppendix")
        return userAgentAppendix
    }

    private fun setWebChromeClient(): WebChromeClient {
        val webViewEngine = noahManager.engine
        // Requires the engine to be an X5WebViewEngine; any other engine type makes this cast
        // throw.
        return object : X5WebChromeClient(webViewEngine as X5WebViewEngine) {
            override fun onReceivedTitle(view: WebView, title: String?) {
                Blog.d(TAG, "onReceivedTitle: $title")
                // A null title leaves both the field and the shown text unchanged.
                title?.let {
                    this@NoahWebViewActivity.title = it
                    titleView.text = it
                }
            }
        }
    }

    private fun setWebViewClient(): WebViewClient {
        val webViewEngine = noahManager.engine
        return object : X5WebViewClient(webViewEngine as X5WebViewEngine) {
            override fun onPageStarted(webView: WebView?, url: String?, favicon: Bitmap?) {
                Blog.d(TAG, "onPageStarted: $url")
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                Log.d(TAG, "onReceivedError() errorCode = $errorCode, description = $description, failingUrl = $failingUrl")
            }

            /**
             * Returning true keeps the WebView from loading the URL itself.
             */
            override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
                Blog.d(TAG, "shouldOverrideUrlLoading url: $url")
                when {
                    // Phone links open the dialer and are never loaded in the page.
                    url.startsWith("tel:") -> {
                        callPhone(url)
                        return true
                    }
                    // Internal links start the authorization-code exchange, then fall through to
                    // return true, so the link URL itself is never loaded.
                    url.startsWith("lingxi-internal") -> formatLingxiSchema(url)
                    // Only http and https links are handed to the engine's client; every other
                    // scheme is dropped.
                    url.startsWith("http:") || url.startsWith("https:") -> return super.shouldOverrideUrlLoading(webView, url)
                    else -> return true
                }
                return true
            }

            override fun onLoadResource(webView: WebView, url: String) {
                // Loads the console once per page URL: the first script resource loads it unless
                // consoleMap already records that URL as true.
                if (url.endsWith(".js") && vConsoleHelper.consoleMap[webView.url] != true) {
                    vConsoleHelper.loadConsole(webView)
                }
            }

            /**
             * When a page finishes it sets the bearer token and loads the console, on every
             * finished load, including loads after back navigation.
             */
            override fun onPageFinished(webView: WebView, url: String?) {
                webView.run {
                    setLxAuthenticationToken(this)
                    vConsoleHelper.loadConsole(this)
                }
            }
        }
    }

    /**
     * Reads the container URL (the WebView's current URL) and injects the access token through the
     * page's setAuthorization function only if RockUtils.needToken accepts its domain.
     */
    fun setLxAuthenticationToken(webView: WebView) {
        if (RockUtils.needToken(StringUtils.getDomain(url))) {
            webView.evaluateJavascript("javascript:LingXiWebAPI.setAuthorization('Bearer ${AuthManager.getInstance().accessToken}')") {
                Blog.i(TAG, "evaluateJavascript: $it")
            }
        }
    }

    /**
     * Takes the redirectUri query parameter; a missing one, or one whose domain needToken rejects,
     * ends here with only a log line.
     */
    fun formatLingxiSchema(url: String) {
        Blog.d(TAG, "formatLingxiSchema url=$url")
        val redirectUri = Uri.parse(url).getQueryParameter("redirectUri")
        if (redirectUri == null || !RockUtils.needToken(StringUtils.getDomain(redirectUri))) {
            Blog.d(TAG, "formatLingxiSchema redirectUri not allowed: $redirectUri")
            return
        }
        mStatusLayoutManager.showLoading()
        // The request is added to mDisposable so it can be disposed with the activity's other
        // subscriptions.
        mViewModel.getIxtavanAuthCode().subscribe({
            mStatusLayoutManager.hideLoading()
            mStatusLayoutManager.showContent()
            Blog.d(TAG, "getAuthCode:$it")
            // An empty code throws inside the success handler, before any new page is loaded.
            if (TextUtils.isEmpty(it)) {
                throw ApiException(-1, "AuthCode为空")
            }
            val uri = Uri.parse(redirectUri)
            // If redirectUri is R, the engine loads R with authorizationCode=<code> added as a
            // query parameter, keeping R's existing parameters.
            with(uri.buildUpon()) {
                appendQueryParameter("authorizationCode", it)
                noahManager.loadUrl(this.toString())
            }
        }, {
            mStatusLayoutManager.hideLoading()
            mStatusLayoutManager.showNetWorkErrorRetry()
            it.printStackTrace()
            Blog.d(TAG, "throwable:${it.message}")
        }).addTo(mDisposable)
    }

    /**
     * ACTION_DIAL only fills in the dialer with the tel: URI; any exception, such as having no app
     * for the intent, is printed and ignored.
     */
    fun callPhone(phoneNumber: String?) {// 用intent启动拨打电话
        try {
            Blog.d(TAG, "callPhone phoneNumber=$phoneNumber")
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse(phoneNumber)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Turns on cookies, including third-party cookies for this WebView, so pages in the container
     * can keep cookie-based sessions.
     */
    private fun setCookie(webView: WebView) {
        try {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setAcceptCookie(true)
            cookieManager.setAcceptThirdPartyCookies(webView, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Noah SDK 的Container接口
     */
    override fun getContext() = this
    /**
     * getContext and getActivity both return this activity to the engine and plugins.
     */
    override fun getActivity() = this
    override fun getUrl(): String {
        // Returns an empty string when the engine view is not a WebView or has no URL yet.
        return if (noahManager.view is WebView) {
            (noahManager.view as WebView).url ?: ""
        } else {
            ""
        }
    }

    override fun getOriginUrl(): String {
        return originUrl
    }

    override fun getHandler(): Handler {
        return mHandler
    }

    override fun loadNewPage(url: String) {
        loadNewPage(url, null)
    }

    /**
     * Updates initUrl and stops the current load before starting the new one; headers may be null,
     * as the one-argument form passes.
     */
    override fun loadNewPage(newUrl: String, headers: HashMap<String, String>?) {
        initUrl = newUrl
        noahManager.stopLoading()
        noahManager.loadUrl(initUrl, headers)
    }

    /**
     * These container callbacks are empty, so calls from plugins have no effect here.
     */
    override fun setOrderInfo(orderId: String?, price: String?, paySuccesssUrl: String?) {
    }

    override fun setAuthFuncName(authFuncName: String?) {
    }

    override fun setAfterLoginUrl(useLoginCallback: Boolean, url: String) {
    }

    override fun setWebBackScheme(scheme: String) {
    }

    override fun setExerciseEverydayNumber(exerciseEverdayNumber: String?) {
    }

    // the page's gtpage.notifyPage {loading}: BaseActivity's loading state of the status layout, posted to the UI thread
    override fun showPageLoadingView() = showLoading()

    /**
     * Pairs with showPageLoadingView, undoing the loading state it set.
     */
    override fun hidePageLoadingView() = hideLoading()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // request codes 1..3 belong to the camera plugin
        if (!(resultCode != RESULT_OK || (requestCode != 1 && requestCode != 2 && requestCode != 3))) {
            noahManager.getPluginManager().getPlugin("gtcamera").onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onBackPressed() {
        // Back steps through the engine's page history first and closes the activity only when no
        // earlier page remains.
        if (noahManager.canGoBack()) {
            // 通知Noah SDK，返回上一个页面
            noahManager.backHistory()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped when onCreate finished early because of an empty URL.
        if (::noahManager.isInitialized) {
            noahManager.handleDestroy()  // 通知Noah SDK，Activity生命周期结束
        }

        if (::mHandler.isInitialized) {
            // Passing null removes every pending message, so no queued title-bar change runs after
            // destruction.
            mHandler.removeCallbacksAndMessages(null)
        }
    }
}
