/*
 * A full-screen in-app browser that reads its launch intent, sends some URLs on to Flutter pages,
 * builds a JSBridgeWebView managed by AgentWeb and loads the URL once the online-docs check hands
 * it back. The title bar's back, more, close and online-doc buttons, the back key and a long press
 * on an image drive either the page or the more-actions helper. The two inner clients react to
 * page events: they inject the access token, a viewport override and the debug console script.
 * Back navigation compares the current history entry with originalUrl, the launch URL without its
 * trailing slash, to choose between going back in history and closing.
 */
package com.ixtavan.tata.common.webbrowser

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Base64
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.RenderProcessGoneDetail
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.lib.jsbridge.JSBridgeWebView
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.event.ShowShareDialogFromWebEvent
import com.ixtavan.tata.common.flutter.FlutterManager
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.InjectorUtils
import com.ixtavan.tata.common.utils.PermissionsHelper
import com.ixtavan.tata.common.utils.RockUtils
import com.ixtavan.tata.common.utils.StringUtils
import com.ixtavan.tata.common.utils.WebBrowserHelper
import com.ixtavan.tata.common.webbrowser.download.DownloadBlobFileJSInterface
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.http.BackendEnv
import com.ixtavan.tata.library.manager.skin.SkinManager
import com.ixtavan.tata.library.mvvm.BaseMvvmActivity
import com.ixtavan.tata.library.utils.AppUtils
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.CrashReport
import com.ixtavan.tata.library.utils.FileUtil
import com.ixtavan.tata.library.utils.MediaType
import com.ixtavan.tata.library.utils.NetworkUtil
import com.ixtavan.tata.library.utils.SaveMediaUtils
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.utils.showToast
import com.bumptech.glide.Glide
import com.bytedance.applog.tracker.Tracker
import com.gyf.immersionbar.ImmersionBar
import com.just.agentweb.AgentWeb
import com.just.agentweb.DefaultWebClient
import com.just.agentweb.WebChromeClient
import com.just.agentweb.WebViewClient
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage

import io.reactivex.Observable

import java.util.UUID

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Open so that subclasses can swap the web clients through getmWebViewClient and
 * getmWebChromeClient, or change loading through startLoadUrl and initView.
 */
open class WebBrowserActivity : BaseMvvmActivity<WebBrowserActivityViewModel>(), View.OnClickListener {
    private val TAG = "WebBrowserActivity"
    @JvmField
    var url: String? = null
    private var title: String? = null
    private var showMoreView = true
    private var isUseWpsOpen = false
    private var message: IMMessage? = null
    private var fileAttachment: FileAttachment? = null
    /**
     * When true, back closes the activity instead of walking web history. It is set only in
     * getIntentData, when the launch URL equals the backend's hrsscUrl.
     */
    private var whenBackClosePage: Boolean = false
    private var buglyEnable: Boolean = false
    private var needRequestId: Boolean? = null
    private var fromAnniversary: Boolean = false
    /**
     * Launch URL with one trailing slash removed. onBackPressed compares it with the current page
     * to tell whether the user is back at the starting page.
     */
    private var originalUrl: String? = null
    private var useUserAgentWithoutLogin: Boolean = false
    /**
     * Registered on the page as the JavaScript object named Android. saveImage asks it for the
     * script that reads a blob: URL.
     */
    private val downloadBlobFileJSInterface = DownloadBlobFileJSInterface()
    /**
     * Whether the launch URL's page may be saved as an image. It is decided in checkEngagementUrl,
     * before any WebView exists, and passed to the more-actions menu.
     */
    private var canSaveScreenCaptureToGallery = false

    protected lateinit var webView: JSBridgeWebView
    /**
     * These lateinit views are assigned in getLeftView, getMiddleView and getRightView, so those
     * must have run before initView, onClick or checkHideNav touch them.
     */
    lateinit var titleView: TextView
    protected lateinit var backImageView: ImageView
    protected lateinit var moreImageView: ImageView
    private lateinit var closeImageView: ImageView
    private lateinit var onlineDocView: ImageView
    private lateinit var parent: ViewGroup
    private lateinit var moreActionHelper: WebBrowserMoreActionHelper
    var hasLoadFinished = false
    /**
     * Counts taps on the title; the tenth tap turns on the debug console flag.
     */
    private var titleClickTimes = 0
    private var mAgentWeb: AgentWeb? = null
    /**
     * Page URLs that have already received the debug console script, so that onLoadResource
     * injects it at most once per page URL.
     */
    private var consoleMap: MutableMap<String, Boolean> = mutableMapOf()

    override fun getLayout(): Int {
        return R.layout.activity_web_browser
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return InjectorUtils.getWebBrowserActivityViewModelFactory()
    }

    companion object {
        /**
         * Static, so once the title taps enable it, it stays on for every later instance of this
         * activity in the process.
         */
        @JvmStatic
        private var enableConsole = false
        /**
         * The same key the ARouter injector and checkEngagementUrl read.
         */
        const val URL_TAG = "url"
        const val NEED_REQUEST_ID = "needRequestId"
        /**
         * Path fragment of requests that get the user's token as an Authorization header in
         * startLoadUrl, provided the host is also one of the app's own.
         */
        const val DIDI_REQUEST = "ei-oauth/thirdSystem"
        const val SHOWMOREVIEW = "showMoreView"
        const val TITLE_TAG = "title"
        const val USE_WPS_OPEN = "use_wps_open"
        const val FILE_MESSAGE = "file_message"
        const val FILE_ATTACHMENT = "file_attachment"
        const val SHARE_TYPE_SAVE_TO_GALLERY = "SHARE_TYPE_SAVE_TO_GALLERY"
        const val SHARE_TYPE_FORWARD = "SHARE_TYPE_FORWARD"
        const val SHARE_TYPE_MOMENTS = "SHARE_TYPE_MOMENTS"
        const val SHARE_TYPE_WX = "SHARE_TYPE_WX"
        const val SHARE_TYPE_WECOM = "SHARE_TYPE_WECOM"
        const val USE_USER_AGENT_WITHOUT_LOGIN = "use_user_agent_without_login"
        /**
         * Sets only four extras. The others read in getIntentData fall back to their defaults, for
         * example needRequestId to false and use_wps_open to false.
         */
        fun getIntent(context: Context, showMoreView: Boolean, url: String, title: String, useUserAgentWithoutLogin: Boolean): Intent {
            val intent = Intent(context, WebBrowserActivity::class.java)
            intent.putExtra(SHOWMOREVIEW, showMoreView)
            intent.putExtra(URL_TAG, url)
            intent.putExtra(TITLE_TAG, title)
            intent.putExtra(USE_USER_AGENT_WITHOUT_LOGIN, useUserAgentWithoutLogin)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate because it reads url, which checkTheme needs. It may also
        // enable whole-document drawing, which WebView allows only before any WebView is created.
        checkEngagementUrl()
        // setTheme must come before super.onCreate inflates anything, or the theme does not apply.
        checkTheme()
        super.onCreate(savedInstanceState)
        CrashReport.setAnrMonitorEnabled(false)
        // Injection reads the same url extra again and gives null when it is absent; the empty
        // check just below catches that case.
        ARouter.getInstance().inject(this)
        getIntentData()
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showFailImageToast("参数错误")
            finish()
            return
        }
        /**
         * 防止url是直接跳转到flutter的页面
         */
        if (url?.contains("report-site.corp.example") == true
                || url?.contains("ei-mp.corp.example") == true) {
            // Pages on these two hosts open as Flutter pages, and the activity closes without
            // building a WebView.
            FlutterManager.gotoFlutterPage(this, url!!)
            finish()
            return
        }
        if (WebBrowserHelper.needInterceptFlutterUrl(this, url)) {
            FlutterManager.gotoFlutterPage(this, url!!)
            finish()
            return
        }
        // If building the WebView throws, the user sees a toast and the activity finishes instead
        // of crashing.
        try {
            initView()
        } catch (error: Throwable) {
            error.printStackTrace()
            Blog.e(TAG, "onCreate: initView error $error")
            showToast("WebView初始化失败")
            finish()
            return
        }
        // Cached here because onProgressChanged checks it on every progress update.
        buglyEnable = RockUtils.getJsBugly()
        // The URL loads only from this callback. The helper hands back the URL to open, which may
        // differ from the launch URL, and originalUrl is reset from it for the back logic.
        WebBrowserHelper.checkSelectOnlineDocsDialog(this, url!!, mDisposable, resultUrl = {
            url = it
            originalUrl = replaceUrlEndSlash(url)
            startLoadUrl(url!!)
        })
    }

    /**
     * Also used by onNetworkRetry. Without a network it shows the retry layout and loads nothing.
     */
    open fun startLoadUrl(url: String) {
        Blog.d(TAG, "startLoadUrl:$url")
        CrashReport.putUserData(this, "url", url)
        val userAgent = webView.settings.userAgentString
        // Semicolons in the user agent become spaces before it is stored as crash-report data.
        CrashReport.putUserData(this, "userAgent", userAgent.replace(";", " "))
        if (!NetworkUtil.isNetworkConnected(this@WebBrowserActivity)) {
            mStatusLayoutManager.showNetWorkErrorRetry()
            Blog.d(TAG, "startLoadUrl:无网络")
            return
        }
        // The bearer header is added only when the path fragment matches and the host is one of
        // the app's own. Otherwise the page loads without the token header.
        if (url.contains(DIDI_REQUEST) && isOwnHost(url)) {
            Tracker.loadUrl(webView, appendParameterToUrl(url), getHeader())
        } else {
            Tracker.loadUrl(webView, appendParameterToUrl(url))
        }
        initMoreView(url)
    }

    private fun getHeader(): MutableMap<String, String> {
        // Reads the token at call time, so each load carries the current token.
        return mutableMapOf("Authorization" to "Bearer " + AuthManager.getInstance().accessToken)
    }

    /** The app's own hosts, the only ones the user's token goes to: the backend's and the web pages that get the token (RockUtils.needToken). */
    protected fun isOwnHost(url: String?): Boolean {
        // Compares the domain that StringUtils.getDomain extracts from each URL, not the whole
        // URLs.
        val host = StringUtils.getDomain(url)
        return host == StringUtils.getDomain(BackendEnv.getInstance().HOST.apiUrl) || RockUtils.needToken(host)
    }

    private fun appendParameterToUrl(inputUrl: String): String {
        var xRequestId = UUID.randomUUID().toString();
        var resultUrl : String = inputUrl
        if (needRequestId == true) {
            try {
                val queryParameterNames = Uri.parse(inputUrl).queryParameterNames
                // Uses ? when the URL has no query yet and & otherwise.
                val requestIdParam = if (queryParameterNames.isNullOrEmpty()) "?x-request-id=" + xRequestId else "&x-request-id=" + xRequestId
                val fragmentIndex = resultUrl.indexOf('#')
                resultUrl = if (fragmentIndex >= 0) resultUrl.substring(0, fragmentIndex) + requestIdParam + resultUrl.substring(fragmentIndex) else resultUrl + requestIdParam
                Blog.i(TAG, "resultUrl = " + resultUrl + ",currentTime = " + System.currentTimeMillis())
            } catch (ex: Exception) {
                Blog.e(TAG, "parseUrl exception " + ex.message)
                ex.printStackTrace()
            }
        }
        return resultUrl
    }

    override fun onDestroy() {
        super.onDestroy()
        // Lets AgentWeb tear down its WebView along with the activity.
        mAgentWeb?.webLifeCycle?.onDestroy()
        CrashReport.removeUserData(this, "url")
        // Restores the ANR monitoring that onCreate switched off while this page was open.
        CrashReport.setAnrMonitorEnabled(true)
        clearWebViewHandlerCallback()
    }

    /**
     * Reads JSBridgeWebView's private mainThreadHandler by reflection and drops all of its pending
     * callbacks and messages, so none run after the page is destroyed. getDeclaredField searches
     * only the WebView's own runtime class. If the field is absent, the exception is printed and
     * nothing else changes.
     */
    private fun clearWebViewHandlerCallback() {
        try {
            val mainThreadHandlerField = webView.javaClass.getDeclaredField("mainThreadHandler")
            mainThreadHandlerField.isAccessible = true
            val mainThreadHandler = mainThreadHandlerField.get(webView)
            (mainThreadHandler as Handler).removeCallbacksAndMessages(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Needs a non-null url and the title-bar views already created. It builds the WebView, hands
     * it to AgentWeb with the clients from the overridable getters, then sets the user agent and
     * settings and wires up the title-bar extras.
     */
    open fun initView() {
        title?.let {
            titleView.text = it
        }
        parent = findViewById(R.id.web_parent_layout_id)
        webView = JSBridgeWebView(this)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Stops the system from darkening web content automatically on Android 10 and later.
            webView.isForceDarkAllowed = false
        }
        // The WebView fills the parent layout, with a thin progress indicator in color_FF6C00 and
        // a custom error layout for main-frame failures.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(parent, ViewGroup.LayoutParams(-1, -1))
                .useDefaultIndicator(ContextCompat.getColor(this@WebBrowserActivity, R.color.color_FF6C00), 2)
                .setWebChromeClient(getmWebChromeClient())
                .setWebView(webView)
                .setWebViewClient(getmWebViewClient())
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setMainFrameErrorView(R.layout.common_web_browser_error_page, -1)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .get()

        val webSettings = webView.settings
        // Strips two tokens the library adds to the default user agent, then appends a dash and
        // the app tag with the version name. With useUserAgentWithoutLogin true and version name
        // <ver>, the agent ends in -android-ei-<ver>; otherwise the longer prefixed tag is used.
        val ua = if (useUserAgentWithoutLogin) "android-ei-%s" else "LingXi-android-ei-%s"
        var userAgentString = webSettings.userAgentString
        userAgentString = userAgentString.replace(" AgentWeb/4.1.3 ", "").replace(" UCBrowser/11.6.4.950 ", "")
        webSettings.userAgentString = userAgentString + "-" + String.format(ua, AppUtils.getVerName(this))
        webSettings.cacheMode = if (fromAnniversary) WebSettings.LOAD_NO_CACHE else WebSettings.LOAD_DEFAULT
        webSettings.useWideViewPort = true
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // Scripts in file: pages may not read content from other origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        // Makes the blob-download interface reachable from page scripts as window.Android.
        webView.addJavascriptInterface(downloadBlobFileJSInterface, "Android")
        // Called with url!!, so url must already be set. initView runs only after the empty check
        // in onCreate.
        initMoreView(url!!)
        initCloseView()
        setLongClickListener()
        checkHideNav()
        initMoreActionHelper()
    }

    private fun initMoreActionHelper() {
        // Needs webView and parent, so it is built last. The title passed is the one known at this
        // point, or an empty string.
        moreActionHelper = WebBrowserMoreActionHelper(
                this,
                webView,
                title ?: "",
                parent,
                mDisposable,
        )
    }

    private fun initCloseView() {
        // The close button shows unless StringUtils.hideClose matches the launch URL.
        val hideClose = StringUtils.hideClose(url)
        if (hideClose) {
            closeImageView.visibility = View.GONE
        } else {
            closeImageView.visibility = View.VISIBLE
        }
    }

    /**
     * Overridable hooks, each called once in initView. A subclass returning its own client should
     * extend BaseWebViewClient to keep the token and console injection.
     */
    open fun getmWebViewClient(): WebViewClient? {
        return BaseWebViewClient()
    }

    open fun getmWebChromeClient(): WebChromeClient {
        return BaseWebChromeClient()
    }

    /**
     * Runs only after ten title taps have enabled the console, and only when the page has a URL.
     * It reads the whole vconsole.min.js asset, evaluates it in the page and records the page URL
     * in consoleMap. Read errors are printed and the page is left as it is.
     */
    private fun loadConsole(webView: WebView) {
        if (!enableConsole || webView.url == null) {
            return
        }
        Blog.d(TAG, "loadConsole:url= ${webView.url}")
        try {
            val `is` = assets.open("vconsole.min.js")
            val buffer = ByteArray(`is`.available())
            `is`.read(buffer)
            `is`.close()
            webView.evaluateJavascript(String(buffer)) { value: String? ->
                Blog.d("WebBrowserActivity", "loadConsole: $value")
            }
            consoleMap[webView.url!!] = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // AgentWeb gets the first chance at every key. When it consumes the key, the activity's
        // own handling, including onBackPressed, does not run.
        if (mAgentWeb?.handleKeyEvent(keyCode, event) == true) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun checkEngagementUrl() {
        // A missing extra becomes an empty string so the checks below have a value; ARouter
        // injection overwrites it after super.onCreate.
        url = (intent?.getStringExtra(URL_TAG) ?: "")
        canSaveScreenCaptureToGallery = StringUtils.shareImage(url)
        if (canSaveScreenCaptureToGallery) {
            // Lets the whole page be drawn, not just the visible part, so it can be captured as an
            // image.
            WebView.enableSlowWholeDocumentDraw()
        }
        Blog.d(TAG, "checkEngagementUrl: $url")
    }

    private fun checkTheme() {
        // Pages that hide the navigation bar get the transparent-status-bar theme; all others get
        // the main theme.
        url?.let {
            if (RockUtils.isHideNav(it)) {
                setTheme(R.style.transparent_status_bar_style)
            } else {
                setTheme(R.style.AppThemeMain)
            }
        }
    }

    /**
     * Open so that subclasses can read more extras. It runs after ARouter injection, so url is
     * already set when originalUrl is derived from it.
     */
    open fun getIntentData() {
        showMoreView = intent.getBooleanExtra(SHOWMOREVIEW, true)
        isUseWpsOpen = intent.getBooleanExtra(USE_WPS_OPEN, false)
        message = intent.getSerializableExtra(FILE_MESSAGE) as? IMMessage
        fileAttachment = intent.getSerializableExtra(FILE_ATTACHMENT) as? FileAttachment
        needRequestId = intent.getBooleanExtra(NEED_REQUEST_ID, false)
        useUserAgentWithoutLogin = intent.getBooleanExtra(USE_USER_AGENT_WITHOUT_LOGIN, false)
        originalUrl = replaceUrlEndSlash(url)
        if (intent.hasExtra(TITLE_TAG)) {
            title = intent.getStringExtra(TITLE_TAG)
        }
        // Launching straight to the hrssc page makes back close the activity.
        if (TextUtils.equals(originalUrl, BackendEnv.getInstance().HOST.hrsscUrl)) {
            whenBackClosePage = true
        }
    }

    private fun replaceUrlEndSlash(sourceUrl: String?): String? {
        return if (sourceUrl!=null && sourceUrl.endsWith("/")) {
            sourceUrl.substring(0, sourceUrl.length - 1)
        } else {
            sourceUrl
        }
    }

    override fun getLeftView(context: Context): View? {
        // The back button goes through onClick to onBackPressed, so it follows the same history
        // rules as the back key, apart from AgentWeb's key handling.
        backImageView = TitleBarHelper.createBackView(context) as ImageView
        backImageView.setOnClickListener(this)
        return backImageView
    }

    override fun getMiddleViewAligned(context: Context): Boolean {
        return false
    }

    override fun getMiddleView(context: Context): View? {
        val middleView = LayoutInflater.from(this).inflate(R.layout.common_web_browser_middle_title_view, null)
        middleView.setPadding(ScreenUtil.dip2px(80f), 0, ScreenUtil.dip2px(80f), 0)
        titleView = middleView.findViewById(R.id.webBrowserMiddleViewTitle)
        TextViewCompat.setTextAppearance(titleView, com.ixtavan.tata.library.R.style.WebTitleTextStyle)
        // 连续点击标题10次开启调试控制台
        middleView.setOnClickListener { v ->
            Tracker.onClick(v)
            // Counts taps over the activity's life. The tenth tap enables the static console flag
            // and closes this page, so the console takes effect the next time a page is opened.
            titleClickTimes++
            if (titleClickTimes == 10) {
                enableConsole = true;
                finish()
            }
        }
        return middleView
    }

    override fun getRightView(context: Context): View? {
        val rightView = LayoutInflater.from(this).inflate(R.layout.common_web_browser_right_view, null)
        moreImageView = rightView.findViewById(R.id.rightViewMore)
        closeImageView = rightView.findViewById(R.id.rightViewClose)
        // The online-doc icon starts with the visibility the layout gives it.
        // getShiMo2TencentRedirectUrl toggles it on each page start.
        onlineDocView = rightView.findViewById(R.id.onlineDocIcon)
        moreImageView.setOnClickListener(this)
        closeImageView.setOnClickListener(this)
        onlineDocView.setOnClickListener(this)
        return rightView
    }

    override fun onClick(view: View?) {
        Tracker.onClick(view)
        // Compares by identity with the views created in the title-bar methods; other views do
        // nothing.
        when (view) {
            backImageView -> {
                onBackPressed()
            }
            moreImageView -> {
                showMoreActionView()
            }
            closeImageView -> {
                finish()
            }
            onlineDocView -> {
                // getUrl prefers the page currently shown, so the lookup uses where the user has
                // navigated rather than the launch URL.
                getShiMo2TencentRedirectUrl(url = getUrl, true)
            }
        }
    }

    private fun showMoreActionView() {
        // File previews get the menu for the IM message and attachment from the intent. All other
        // pages get the common menu for the current URL.
        if (isUseWpsOpen) {
            moreActionHelper.showMoreActionFilePreview(message, fileAttachment)
        } else {
            moreActionHelper.showMoreActionCommon(getUrl, canSaveScreenCaptureToGallery)
        }
    }

    /**
     * Checks conditions in order. First it closes when the page is the launch URL, a page
     * StringUtils.closeFromLingxi accepts, or a page on the remote close list. Next it inspects
     * the current history entry and closes when that entry is a listed home page, equals the
     * launch URL without its trailing slash, or was first requested from the CAS login page.
     * Otherwise it goes back in history, closing when there is no history.
     */
    override fun onBackPressed() {
        Blog.d(TAG, "onBackPressed webView.url:${webView.url} originalUrl:$originalUrl")
        if (!TextUtils.isEmpty(webView.url)) {
            // webView.url is compared as it is here, while originalUrl already lacks a trailing
            // slash.
            if (originalUrl == webView.url) {
                super.onBackPressed()
                return
            } else if (StringUtils.closeFromLingxi(webView.url)) {
                super.onBackPressed()
                return
            } else if (RockUtils.getWebCloseList().isNotEmpty() && webNeedClose()) {
                super.onBackPressed()
                return
            }
        }
        // copyBackForwardList returns a snapshot of history. currentItem is null when nothing has
        // loaded, and then both checks below stay false.
        val webBackForwardList = webView.copyBackForwardList()
        val currentItem = webBackForwardList.currentItem
        var currentUrlEquals = false
        currentItem?.url?.let { currentUrl ->
            Blog.d(TAG, "currentUrl:$currentUrl")
            BackendEnv.getInstance().HOST.let { hostBean ->
                // 这些首页返回时直接关闭页面
                val shouldSkipHomePage = (currentUrl.contains(hostBean.baoXiaoUrl) && currentUrl.endsWith("homePage"))
                        || (currentUrl.contains(hostBean.shiMoUrl) && currentUrl.contains("desktop"))
                        || (currentUrl.contains(hostBean.neiTuiUrl) && currentUrl.contains("home"))
                        || (currentUrl.contains(hostBean.caocaoUrl) && currentUrl.contains("home"))
                // Matching home pages count as the starting page, so back closes instead of
                // returning to earlier history. For example, a current URL that contains shiMoUrl
                // and "desktop" closes the activity.
                if (shouldSkipHomePage) {
                    currentUrlEquals = true
                } else {
                    val replaceCurrentUrl = replaceUrlEndSlash(currentUrl)
                    Blog.d(TAG, "originalUrl:$originalUrl currentUrl:$replaceCurrentUrl")
                    currentUrlEquals = TextUtils.equals(originalUrl, replaceCurrentUrl)
                }
            }
        }
        var cameFromCas = false
        // A history item's originalUrl is the URL requested before any redirects. A page reached
        // through the CAS login redirect therefore closes on back instead of returning to the
        // login.
        webBackForwardList.currentItem?.originalUrl?.let {
            Blog.d(TAG, "originalUrl:$it")
            if (it.contains("cas.corp.example/cas/login")) {
                cameFromCas = true
            }
        }
        if (whenBackClosePage || currentUrlEquals || cameFromCas) {
            super.onBackPressed()
        } else {
            if (webView.canGoBack()) {
                webView.goBack()
            } else {
                super.onBackPressed()
            }
        }
    }

    private fun webNeedClose(): Boolean {
        val webCloseList = RockUtils.getWebCloseList()
        Blog.d(TAG, "onBackPressed webCloseList:$webCloseList")
        for (it in webCloseList) {
            var needCloseUrl = it.split(",")
            if (needCloseUrl.size > 1) {
                if (needCloseUrl[0] == StringUtils.getDomain(webView.url)) {
                    if (webView.url?.contains(needCloseUrl[1]) == true) {
                        return true
                    }
                }
            }
        }
        return false
    }

    private fun showLongClickDialog(result: WebView.HitTestResult) {
        // Offers a single option, saving the image. It asks for both storage permissions first and
        // saves result.extra only when all are granted.
        val list = linkedMapOf<String, View.OnClickListener>()
        list["保存图片"] = View.OnClickListener { v ->
            Tracker.onClick(v)
            PermissionsHelper.getInstance().requestPermission(this@WebBrowserActivity,
                    arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), { allGranted: Boolean ->
                if (allGranted) {
                    saveImage(result.extra)
                } else {
                    showToast("请在“设置→应用→灵犀→权限”中开启“读写手机存储”权限")
                }
            })
        }
        DialogUtils.showCommonBottomDialog(this@WebBrowserActivity, list)
    }

    /**
     * Works on an IO thread and delivers to the main thread. A valid URL is downloaded through
     * Glide's cache and its file path used. A blob: URL is handed to a page script, because the
     * blob exists only inside the page, and yields null here. Anything else is treated as base64
     * image data, with or without a data-URL prefix, decoded to a bitmap and written to a file.
     */
    internal fun saveImage(data: String?) {
        if (data == null) {
            ToastUtils.showFailImageToast("图片保存失败")
            return
        }
        val observable = Observable.fromCallable<String?> {
            if (URLUtil.isValidUrl(data))
                Glide.with(applicationContext).downloadOnly().load(data).submit().get().absolutePath
            else
                if (data.startsWith("blob:")) {
                    // WebView calls must happen on the UI thread, and this callable runs on an IO
                    // thread.
                    runOnUiThread {
                        Tracker.loadUrl(webView, downloadBlobFileJSInterface.getBase64StringFromBlobUrl(data))
                    }
                    null
                } else {
                    // Keeps the piece after the first comma, so data:image/png;base64,AAAA yields
                    // AAAA; a string without a comma is used whole.
                    val strPure = if (data.contains(",")) data.split(",")[1] else data
                    val bytes = Base64.decode(strPure, Base64.NO_WRAP)
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    // A null bitmap means the bytes did not decode as an image and gives null.
                    bitmap?.let { FileUtil.saveBitmap2file(this, bitmap)?.absolutePath }
                }
        }
        observable.ioToMain().subscribe({
            doSaveImage(it)
        }, {
            Blog.e(TAG, "saveImage error:${it.message}")
            it.printStackTrace()
        })
    }

    /**
     * A null path shows the failure toast. Otherwise SaveMediaUtils adds the file to the gallery
     * under a generated name ending in .JPEG, whatever the source format.
     */
    private fun doSaveImage(srcFilePath: String?) {
        if (srcFilePath == null) {
            ToastUtils.showFailImageToast("图片保存失败")
            return
        }
        val fileName = FileUtil.generateFileName() + ".JPEG"
        SaveMediaUtils.saveMediaToGallery(this, srcFilePath, fileName, MediaType.IMAGE)
    }

    private fun isEnableLongClick(): Boolean {
        return true
    }

    /**
     * The page currently shown, falling back to the launch url before the WebView has one; throws
     * if both are null.
     */
    protected val getUrl: String
        get() {
            val url = if (TextUtils.isEmpty(webView.url)) this.url else webView.url!!
            return url!!
        }

    override fun onPause() {
        super.onPause()
        mAgentWeb?.webLifeCycle?.onPause()
        // Dismisses the menu helper's prompt dialog when the page is paused.
        moreActionHelper.promptDialog?.dismiss()
    }

    override fun onResume() {
        super.onResume()
        mAgentWeb?.webLifeCycle?.onResume()
    }

    /**
     * Retries the current url, which the online-docs callback may have replaced.
     */
    override fun onNetworkRetry() {
        url?.let {
            startLoadUrl(it)
        }
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // Orientation requests from pages on this survey host are dropped.
        if (getUrl.contains("wenjuan.corp.example")) {
            return
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    private fun checkHideNav() {
        // Hides the title bar and draws under a transparent status bar. Status-bar text is dark in
        // light mode and light in dark mode, and the navigation bar is white with dark icons.
        if (url != null && RockUtils.isHideNav(url!!)) {
            getTitleBarLayout().visibility = View.GONE
            ImmersionBar.with(this)
                    .transparentStatusBar()
                    .statusBarDarkFont(!SkinManager.getInstance().isDarkMode)    //白色背景，黑字
                    .navigationBarColor(R.color.white)
                    .navigationBarDarkIcon(true)    //白色背景，黑色image
                    .init()
        }
    }

    private fun setLongClickListener() {
        if (isEnableLongClick()) {
            // Consumes the long press only on image hits, so other long presses keep the WebView's
            // default behaviour. An exception from hitTestResult also falls back to the default.
            webView.setOnLongClickListener { v ->
                try {
                    val result = webView.hitTestResult
                    if (result.type == WebView.HitTestResult.IMAGE_TYPE || result.type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                        showLongClickDialog(result)
                        return@setOnLongClickListener true
                    }
                } catch (e: Exception) {
                    return@setOnLongClickListener false
                }
                false
            }
        }
    }

    /**
     * Asks the helper for an alternative online-doc URL for url. A non-empty answer shows the
     * online-doc icon, and an empty one hides it. Only a click, with isClickToSkip true, also
     * opens the answer in a new browser; page starts just refresh the icon.
     */
    private fun getShiMo2TencentRedirectUrl(url: String, isClickToSkip: Boolean) {
        WebBrowserHelper.getShiMo2TencentRedirectUrl(this, url, isClickToSkip, mDisposable,
                hasRedirectUrl = { redirectUrl: String ->
                    Blog.d(TAG, "getShiMo2TencentRedirectUrl redirectUrl:$redirectUrl")
                    val enableOnlineDoc = !TextUtils.isEmpty(redirectUrl)
                    onlineDocView.visibility = if (enableOnlineDoc) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                    if (enableOnlineDoc && isClickToSkip) {
                        WebBrowserHelper.openWebBrowser(
                                this@WebBrowserActivity, redirectUrl
                        )
                    }
                })
    }

    /**
     * Open so that subclasses can extend it. It is inner so it can reach the activity's url, title
     * and helpers.
     */
    open inner class BaseWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            initMoreView(url)
            Blog.d(TAG, "onPageStarted: $url")
            // Runs on every page start, so the online-doc icon follows the page being navigated
            // to.
            getShiMo2TencentRedirectUrl(url = url, false)
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            Blog.d(TAG, "onPageFinished: $url")
            // Set by the first page that finishes and not cleared in this client.
            hasLoadFinished = true
            // The token reaches the page only for domains that RockUtils.needToken accepts,
            // through a call to LingXiWebAPI.setAuthorization. That call depends on the page
            // defining the function.
            if (RockUtils.needToken(StringUtils.getDomain(url))) {
                val cookieStr = "javascript:LingXiWebAPI.setAuthorization('Bearer ${AuthManager.getInstance().accessToken}')"
                view.evaluateJavascript(cookieStr) { value: String? ->
                    Blog.i(TAG, "evaluateJavascript: $value")
                }
            }
            if (StringUtils.needScale(url)) {
                // Rewrites the first viewport meta tag so the page can be zoomed up to ten times.
                view.evaluateJavascript("javascript:document.getElementsByName('viewport')[0].setAttribute('content', 'initial-scale=1.0,maximum-scale=10.0');", { value: String? ->
                    Blog.i("WpsPreviewerActivity", "evaluateJavascript: $value")
                })
            }

            // Console injection is tried after every finished page, and again from onLoadResource
            // until it succeeds.
            loadConsole(view)
        }

        override fun onLoadResource(view: WebView, url: String) {
            // Each loaded script is another chance to inject the console on a page that lacks it.
            // The key is the page URL, not the script URL.
            if (url.endsWith(".js")) {
                if (consoleMap[view.url] != true) {
                    loadConsole(view)
                }
            }
            super.onLoadResource(view, url)
            Blog.v(TAG, "onLoadResource: $url")
        }

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            super.onReceivedHttpError(view, request, errorResponse)
            // url here is the activity's url, not the URL of the failing request.
            Blog.d(TAG, "onReceivedHttpError: " + url + "  statusCode:" + errorResponse?.statusCode.toString())
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedError(view, request, error)
            Blog.e(TAG, "onReceivedError: " + url + " error?.errorCode" + error?.errorCode.toString())

        }

        /**
         * When the remote switch is off, the library's default handling runs. When it is on, the
         * activity closes, and returning true tells the system the app dealt with the lost
         * renderer, so the process is not killed.
         */
        override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean {
            val didCrash = detail.didCrash()
            Blog.e(TAG, "onRenderProcessGone " + "The WebView rendering process crashed! " + "didCrash =$didCrash")
            if (!RockUtils.getWebViewRenderCrash()) {
                return super.onRenderProcessGone(view, detail)
            }
            finish()
            return true
        }
    }

    open inner class BaseWebChromeClient : WebChromeClient() {

        /**
         * Grants the page location only when the app already holds fine location permission,
         * without asking the user. retain is false, so the answer is not remembered for the
         * origin.
         */
        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
            Blog.d(TAG, "geolocation origin:" + origin)
            if (ContextCompat.checkSelfPermission(this@WebBrowserActivity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                callback?.invoke(origin, false, false);
            } else {
                callback?.invoke(origin, true, false);
            }
            super.onGeolocationPermissionsShowPrompt(origin, callback)
        }

        /**
         * A null title leaves the previous title shown.
         */
        override fun onReceivedTitle(view: WebView?, titleStr: String?) {
            super.onReceivedTitle(view, titleStr)
            Blog.d(TAG, "onReceivedTitle: $titleStr")
            titleStr?.let {
                title = titleStr
            }
            title?.let {
                titleView.text = it
            }
            view?.url?.let {
                initMoreView(it)
            }
        }

        override fun onPermissionRequest(request: PermissionRequest?) {
            Blog.d(TAG, "onPermissionRequest() called with: request = [$request]")
            if (request == null) {
                return
            }
            // Asks the user about the requested resources. Cancelling the dialog counts as a
            // denial, so every request gets an answer.
            AlertDialog.Builder(this@WebBrowserActivity)
                    .setMessage("${request.origin} 请求使用摄像头或麦克风等权限，是否允许？")
                    .setPositiveButton("允许") { _, _ -> request.grant(request.resources) }
                    .setNegativeButton("拒绝") { _, _ -> request.deny() }
                    .setOnCancelListener { request.deny() }
                    .show()
        }

        override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
            Blog.d(TAG, "onJsAlert() called with: view = [$view], url = [$url], message = [$message], result = [$result]")
            return super.onJsAlert(view, url, message, result)
        }

        override fun onProgressChanged(view: WebView, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            Blog.v(TAG, "onProgressChanged: ${view.url}, $newProgress")
            if (view.url != null) {
                if (view.url!!.contains("room.corp.example/play/WeChatNew") && buglyEnable) {
                }
            }
        }
    }

    fun showMoreBtn() {
    }

    private fun initMoreView(url: String) {

    }

    /**
     * EventBus delivers this on the main thread. It shows the menu with share data sent by the
     * page, for the current page URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowShareFromWebDialogEvent(event: ShowShareDialogFromWebEvent) {
        Blog.d(TAG, "onShowShareFromWebDialogEvent() called with: webShareData = " + event.webShareData)
        moreActionHelper.showMoreActionByJs(getUrl, canSaveScreenCaptureToGallery, event.webShareData)
    }
}
