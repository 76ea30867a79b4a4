/*
 * Hosts a web page in a WebView that talks to native code over two bridges, Jockey and a JS
 * bridge, and routes special URLs to native actions. initView sets up the WebView, then the Jockey
 * instance with its own WebViewClient, then the JS bridge, then the Jockey events; onDestroy
 * undoes those registrations. URL loads pass through JockerWebViewClient, which sends payment,
 * phone, meeting and login schemes to helper methods and adds screen and network parameters to
 * ordinary web loads. File inputs on the page go through JockerWebChromeClient into chooseFile or
 * takePhoto, and onActivityResult hands the picked or captured URIs back through the single
 * pending mUploadCallbackAboveL. A back press is either forwarded to the page, when the page
 * registered its URL for that, or handled natively by pageBackByNative.
 */
package com.ixtavan.tata.common.jockey

import com.alibaba.android.arouter.facade.annotation.Route
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import androidx.lifecycle.ViewModelProvider

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.jockey.jsbridge.JsBridge
import com.ixtavan.tata.common.jockey.jsbridge.ShowShareWechatButtonEventBus
import com.ixtavan.tata.common.location.LocationProviderHelper
import com.ixtavan.tata.common.user.AuthManager
import com.ixtavan.tata.common.utils.PermissionsHelper
import com.ixtavan.tata.common.utils.RockUtils
import com.ixtavan.tata.common.utils.StringUtils
import com.ixtavan.tata.common.utils.WebBrowserHelper
import com.ixtavan.tata.common.webbrowser.WebBrowserActivity
import com.ixtavan.tata.common.webbrowser.WebBrowserActivityViewModel
import com.ixtavan.tata.library.AppExecutors
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.http.exception.ApiException
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.CrashReport
import com.ixtavan.tata.library.utils.FileProviderUtils
import com.ixtavan.tata.library.utils.FileUtil
import com.ixtavan.tata.library.utils.KeyBoardUtil
import com.ixtavan.tata.library.utils.NetworkUtil
import com.ixtavan.tata.library.utils.ReflectUtil
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.baijiahulian.jockeyjs.Jockey
import com.baijiahulian.jockeyjs.JockeyImpl
import com.bytedance.applog.tracker.Tracker

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Registered with ARouter under this path so other modules can open it by path; onCreate calls
 * inject so routed fields are bound.
 */
@Route(path = "/common/jockey_webview")
class JockeyWebViewActivity : WebBrowserActivity() {

    companion object {

        /**
         * chooseFile reduces the page's accept types and capture flag to one of these values;
         * CAMERA and VIDEO go to takePhoto, and the rest open a content picker.
         */
        private const val CHOOSE_FILE_TYPE_DEFAULT = 0
        private const val CHOOSE_FILE_TYPE_IMAGE = 1
        private const val CHOOSE_FILE_TYPE_VIDEO_SELECT = 2
        private const val CHOOSE_FILE_TYPE_IMAGE_AND_VIDEO = 3
        private const val CHOOSE_FILE_TYPE_CAMERA = 4
        private const val CHOOSE_FILE_TYPE_VIDEO = 5

        /**
         * onActivityResult offers every result to mForResultEvents and jsBridge first, so these
         * codes reach the file branches only when neither of them claims the result.
         */
        private const val REQUEST_FILE_CHOOSER = 1002
        private const val REQUEST_TAKE_PHOTO = 1050

        /**
         * These are compared to each accept type by exact string equality, so an entry such as
         * "image/png" matches neither.
         */
        private const val CHOOSE_FILE_ACCEPT_IMAGE = "image/*"
        private const val CHOOSE_FILE_ACCEPT_VIDEO = "video/*"

        private const val TAG = "JockeyWebViewActivity"

        /**
         * Intent extra read in getIntentData; when true, onResume sets brightness to 255 and
         * onPause restores defalutLight.
         */
        const val SHOULDBOOSTLIGHT = "shouldBoostLight"

        /**
         * Back types exchanged with the page; pageBackByNative treats any value other than CLOSE
         * or CANCEL like BACK.
         */
        const val CLICK_BACK_TYPE_BACK = 0
        const val CLICK_BACK_TYPE_CLOSE = 1
        const val CLICK_BACK_TYPE_CANCEL = 2

        /**
         * Only decides which toast startPayActivity shows when no app can open the payment URL.
         */
        enum class PayType {
            ALI_PAY,
            WX_PAY
        }
    }

    private lateinit var mJockey: Jockey
    /**
     * Holds the WebView's pending file-chooser callback from onShowFileChooser until
     * onActivityResultAboveL or cancelFilePathCallback answers it and sets it to null; a new
     * chooser request overwrites it.
     */
    private var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Set by takePhoto before the camera starts; the REQUEST_TAKE_PHOTO result sends this URI to
     * the page, after scaleImage may have replaced it with a scaled copy.
     */
    private var photoUri: Uri? = null
    /**
     * The file handed to the camera as its output target; scaleImage reads it to decide whether to
     * scale.
     */
    private var photoSaveFile: File? = null
    private var shouldBoostLight: Boolean = false
    /**
     * Event name to handler; setJockeyEvents registers each entry with mJockey, callJockeyAction
     * runs them directly, and unsetJockeyEvents uses the keys to unregister.
     */
    private var mJockeyEvents = ConcurrentHashMap<String, JockeyHandlerWrapper>()
    /**
     * Request code to handler; onActivityResult removes the matching entry before dispatching it,
     * so each entry handles at most one result.
     */
    private var mForResultEvents = ConcurrentHashMap<Int, JockeyHandlerWrapper>()

    /**
     * URLs whose pages asked to handle back themselves; onBackPressed compares webView.url against
     * them exactly, and pageBackByNative removes the current URL on a native back.
     */
    val handleBackEventByH5Urls = ArrayList<String>()

    /**
     * onBackPressed checks this list before handleBackEventByH5Urls, so a URL held in both lists
     * sends its back event through the JS bridge.
     */
    val handleJsBridgeBackEventByH5Urls = ArrayList<String>()

    /**
     * Brightness to restore in onPause; onCreate replaces the 255 starting value with the screen's
     * real level.
     */
    private var defalutLight = 255f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        // Read before onResume can boost brightness, so onPause restores the level the screen had
        // when the activity opened.
        defalutLight = ScreenUtil.getLight(this)
    }


    /**
     * Order matters: initJockey sets the lateinit mJockey, which setJockeyEvents uses, so calling
     * setJockeyEvents first would throw UninitializedPropertyAccessException.
     */
    override fun initView() {
        super.initView()
        initWebView()
        initJockey()
        initJsBridge()
        setJockeyEvents()
    }

    override fun getIntentData() {
        super.getIntentData()
        // Defaults to false when the extra is absent, leaving brightness untouched.
        shouldBoostLight = intent.getBooleanExtra(SHOULDBOOSTLIGHT, false)
    }

    private fun initJsBridge() {
        // Binds the bridge to this activity and its WebView; onDestroy calls release on the same
        // instance.
        jsBridge = JsBridge.getDefault()
        jsBridge.registerJsBridgeEvents(this, webView)

    }

    /**
     * Initialized when the object is built, so onActivityResult and onDestroy have a bridge to
     * call even before initJsBridge runs.
     */
    private var jsBridge = JsBridge.getDefault()
    private fun initJockey() {
        mJockey = JockeyImpl.getDefault()
        // Jockey is bound to the WebView before its client is set; URL routing then runs through
        // JockerWebViewClient.
        mJockey.configure(webView)
        mJockey.setWebViewClient(
            JockerWebViewClient())
    }

    /**
     * Opens the meeting URL in whatever app claims its scheme; if no app does, the error is logged
     * and the page stays as it was.
     */
    private fun startWeMeet(url: String) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) {
            Blog.i(TAG, "腾讯视频会议打开失败 ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Picks a Referer from the payment URL, falls back to getRefererByWebViewUrl, and reloads the
     * URL with that header through Tracker.loadUrl instead of letting the WebView load it plainly.
     */
    private fun addWxPayReferer(url: String) {
        val header = HashMap<String, String>()
        // Conditions are tested top to bottom and the first substring found wins; several branches
        // choose a production or test referer by AppConfig.isProduceEnv().
        val referer = when {
            url.contains("cxaone.cn") -> {
                if (AppConfig.isProduceEnv()) "https://pay.cxaone.cn/payment.html" else "https://uat2-pay.cxaone.cn/payment.html"
            }
            url.contains("caocaokeji.cn") -> "https://mobile.caocaokeji.cn"
            url.contains("xiaojukeji.com") -> "https://open.es.xiaojukeji.com"
            url.contains("ikang.com") -> {
                if (AppConfig.isProduceEnv()) "https://ee.ikang.com/employee/PaymentStyle" else "http://uat.ee.ikang.com/employee/PaymentStyle "
            }
            url.contains("dache.amap.com") -> {
                if (AppConfig.isProduceEnv()) "https://dache.amap.com" else "https://pre-hailing.amap.com"
            }
            url.contains("insgeek")->{
                if (AppConfig.isProduceEnv()) "https://user.insgeek.com " else "https://test-user.insgeek.cn"
            }
            url.contains("ctrip")->{
                "https://secure.ctrip.com"
            }
            url.contains("meinian365.com")->{
               "https://pay.meinian365.com"
            }
            else -> {
                ""
            }
        }.let {
            // An empty value means no substring matched, so the referer is derived from the page
            // currently shown.
            if (it.isEmpty()) {
                getRefererByWebViewUrl()
            } else {
                it
            }
        }
        header["Referer"] = referer
        Blog.d(TAG, "addWxPayReferer referer=$referer")
        Tracker.loadUrl(webView, url, header)
    }

    private fun getRefererByWebViewUrl(): String {
        val url = getUrl
        return if (url.contains("ceekee.com")) {
            val uri = Uri.parse(url)
            val host = uri.host
            if (host != null) "https://$host" else ""
        } else {
            ""
        }
    }

    /**
     * Rewrites the admin login path to the non-admin one and loads it with the user's access token
     * as the Authorization header; the caller invokes it only for URLs isOwnHost accepts. For
     * example ".../eiThird/admin/shimo/login?x=1" becomes ".../eiThird/shimo/login?x=1".
     */
    private fun formatShimoLoginSchema(url: String) {
        val header = HashMap<String, String>()
        var tempUrl = url
        tempUrl = url.replace("eiThird/admin/shimo/login", "eiThird/shimo/login")
        header["Authorization"] = AuthManager.getInstance().accessToken
        Tracker.loadUrl(webView, tempUrl, header)
    }

    private fun formatLingxiSchema(url: String) {
        Blog.d(TAG, "formatLingxiSchema url=$url")
        // The redirect target is checked before any request is made, so an auth code is fetched
        // only for a redirectUri that isOwnHost accepts.
        if (!isOwnHost(Uri.parse(url).getQueryParameter("redirectUri"))) {
            Blog.d(TAG, "formatLingxiSchema redirectUri not allowed: $url")
            return
        }
        // The loading view stays until the auth code request succeeds or fails; failure swaps it
        // for the network retry view.
        mStatusLayoutManager.showLoading()
        mViewModel.getIxtavanAuthCode()
            .subscribe({ authCode ->
                mStatusLayoutManager.hideLoading()
                mStatusLayoutManager.showContent()
                Blog.d("JockeyWebViewActivity", "getAuthCode:$authCode")
                // An empty code is turned into an ApiException instead of being appended to the
                // URL.
                if (TextUtils.isEmpty(authCode)) {
                    throw ApiException(-1, "AuthCode为空")
                }
                var temUrl: String? = null
                try {
                    temUrl = Uri.parse(url).getQueryParameter("redirectUri")
                    val uri = Uri.parse(temUrl)
                    if (uri.queryParameterNames != null && uri.queryParameterNames.isNotEmpty()) {
                        if (!uri.queryParameterNames.contains("authorizationCode")) {
                            temUrl = "$temUrl&authorizationCode=$authCode"
                        }
                    } else {
                        temUrl = "$temUrl?authorizationCode=$authCode"
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                Tracker.loadUrl(webView, temUrl!!)
            }, { t ->
                mStatusLayoutManager.hideLoading()
                mStatusLayoutManager.showNetWorkErrorRetry()
                t.printStackTrace()
                Blog.d(TAG, "throwable:" + t.message)
            }).addTo(mDisposable)
    }

    private fun callPhone(phoneNumber: String) {
        try {
            Blog.d(TAG, "callPhone phoneNumber=$phoneNumber")
            // The whole "tel:" URL becomes the intent data, and ACTION_DIAL only opens the dialer
            // with the number filled in, so no call permission is needed.
            val intent = Intent(Intent.ACTION_DIAL)
            intent.data = Uri.parse(phoneNumber)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initWebView() {
        try {
            // Allows cookies from other hosts in this WebView so embedded pages can keep their
            // sessions; failures are logged and ignored.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Downloads are not saved here; the URL goes to an external app through ACTION_VIEW, and a
        // toast appears when no app can take it.
        webView.setDownloadListener { url, _, _, _, _ ->
            try {
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(url)
                this@JockeyWebViewActivity.startActivity(i)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showFailImageToast(R.string.common_download_url_error)
            }
        }
    }


    fun checkWebUrlScreenWidth(url: String): String {
        if (!url.startsWith("http")) {
            return url
        }
        var noticeChangUrl = url
        val screenWidthDp = (resources.displayMetrics.widthPixels / resources.displayMetrics.density)
        val screenWidthPx = resources.displayMetrics.widthPixels.toFloat()
        val netWorkClass = NetworkUtil.getNetworkClass(this)
        var type = "2G"
        // Only network classes 2, 3 and 10 are named; any other value is reported as "2G".
        when (netWorkClass) {
            2 -> type = "3G"
            3 -> type = "4G"
            10 -> type = "wifi"
        }
        try {
            val uri = Uri.parse(url)
            if (uri != null) {
                if (uri.queryParameterNames != null && uri.queryParameterNames.isNotEmpty()) {
                    // When sw is already present it is not added again, but pw, d and net are
                    // still appended below.
                    if (!uri.queryParameterNames.contains("sw")) {
                        noticeChangUrl = "$url&sw=$screenWidthDp"
                    }
                } else {
                    noticeChangUrl = "$url?sw=$screenWidthDp"
                }
            } else {
                noticeChangUrl = "$url?sw=$screenWidthDp"
            }
        } catch (e: Exception) {
            e.printStackTrace()
            noticeChangUrl = "$url?sw=$screenWidthDp"
        }
        // Starts with "&" because the URL already has a query by this point, either its own or the
        // "?sw=" added above.
        noticeChangUrl += "&pw=$screenWidthPx&d=s&net=$type"
        return noticeChangUrl
    }


    inner class JockerWebViewClient : BaseWebViewClient() {

        /**
         * Returning true consumes the URL so the WebView does not load it. The payment, login,
         * phone and meeting branches come before the generic web branch because some of those URLs
         * are http themselves. Web, jockey and whitelisted URLs go to the base client with the
         * extra parameters, and every other scheme is swallowed without opening anything.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Blog.d(TAG, "shouldOverrideUrlLoading url: $url")
            return when {
                url.startsWith("alipays:") || url.startsWith("alipay") -> {
                    startPayActivity(url, PayType.ALI_PAY)
                    true
                }
                url.startsWith("weixin://wap/pay?") ||
                        url.startsWith("weixin://dl/business/?") -> {
                    startPayActivity(url, PayType.WX_PAY)
                    true
                }
                url.contains("wx.tenpay.com") -> {
                    addWxPayReferer(url)
                    true
                }
                url.startsWith("lingxi-internal") -> {
                    formatLingxiSchema(url)
                    true
                }
                // The isOwnHost check keeps the access token header off URLs from other hosts that
                // happen to contain this path.
                url.contains("eiThird/admin/shimo/login") && isOwnHost(url) -> {
                    formatShimoLoginSchema(url)
                    true
                }
                url.startsWith("tel:") -> {
                    callPhone(url)
                    true
                }
                url.startsWith("wemeet:") -> {
                    startWeMeet(url)
                    true
                }
                url.startsWith("http") || url.startsWith("jockey") || isWhiteList(url) -> {
                    super.shouldOverrideUrlLoading(
                        view,
                        checkWebUrlScreenWidth(url)
                    )
                }
                else -> {
                    true
                }
            }
        }

        /**
         * Prefix match against the list from RockUtils.getUrlStartWhitelist(); the first matching
         * prefix returns true.
         */
        private fun isWhiteList(url: String): Boolean {
            RockUtils.getUrlStartWhitelist().forEach { item ->
                if (url.startsWith(item)) {
                    Blog.i(TAG, "isWhiteList $url true ")
                    return true
                }
            }
            Blog.i(TAG, "isWhiteList $url false ")
            return false
        }
    }

    /** The page's Jockey events, as their JS-bridge handlers do; kept in mJockeyEvents so unsetJockeyEvents undoes them. */
    private fun setJockeyEvents() {
        mJockeyEvents["handleBackEventByH5"] = object : JockeyHandlerWrapper() {
            override fun perform(payload: Map<String, Any>) {
                // Stores the page's own URL, or "" when the key is missing; onBackPressed then
                // sends getPageBack through Jockey whenever webView.url equals it exactly.
                handleBackEventByH5Urls.add((payload["url"] ?: "").toString())
            }
        }
        mJockeyEvents["setPageBack"] = object : JockeyHandlerWrapper() {
            override fun perform(payload: Map<String, Any>) {
                // A missing or non-Int BackType falls back to a normal back.
                pageBackByNative(payload["BackType"] as? Int ?: CLICK_BACK_TYPE_BACK)
            }
        }
        // Runs after both entries are stored, so each handler is registered with Jockey under its
        // map key.
        mJockeyEvents.forEach { (event, handler) -> mJockey.on(event, handler) }
    }

    /**
     * Runs a registered handler directly, without going through Jockey; keys are turned into
     * strings, and an unknown event does nothing. For example "setPageBack" with mapOf("BackType"
     * to 1) finishes the activity.
     */
    fun callJockeyAction(event: String, payload: Map<Any, Any>) {
        mJockeyEvents[event]?.perform(payload.mapKeys { it.key.toString() })
    }

    inner class JockerWebChromeClient : BaseWebChromeClient() {

        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: WebChromeClient.FileChooserParams?
        ): Boolean {
            Blog.d(TAG, "onShowFileChooser")
            // Returning true tells the WebView the app will answer this callback, so it must later
            // get onReceiveValue, either with URIs or with null on cancel.
            mUploadCallbackAboveL = filePathCallback
            chooseFile(fileChooserParams)
            return true
        }
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            // Marks every console message as handled.
            return true
        }
    }

    private fun chooseFile(fileChooserParams: WebChromeClient.FileChooserParams?) {
        var chooseType = CHOOSE_FILE_TYPE_DEFAULT
        val acceptTypes = fileChooserParams?.acceptTypes
        if (fileChooserParams != null && fileChooserParams.isCaptureEnabled) {
            if (acceptTypes != null) {
                for (it in acceptTypes) {
                    Blog.d(TAG, "acceptTypes.forEach=$it")
                    if (it == CHOOSE_FILE_ACCEPT_IMAGE) {
                        chooseType = CHOOSE_FILE_TYPE_CAMERA
                        break
                    }
                    if (it == CHOOSE_FILE_ACCEPT_VIDEO) {
                        chooseType = CHOOSE_FILE_TYPE_VIDEO
                        break
                    }
                }
            }
        } else {
            acceptTypes?.forEach {
                Blog.d(TAG, "acceptTypes.forEach=$it")
                if (it == CHOOSE_FILE_ACCEPT_IMAGE) {
                    chooseType = CHOOSE_FILE_TYPE_IMAGE
                } else if (it == CHOOSE_FILE_ACCEPT_VIDEO) {
                    chooseType = if (chooseType == CHOOSE_FILE_TYPE_IMAGE) {
                        CHOOSE_FILE_TYPE_IMAGE_AND_VIDEO
                    } else {
                        CHOOSE_FILE_TYPE_VIDEO_SELECT
                    }
                }
            }
        }
        Blog.d(TAG, "chooseFile: chooseType=$chooseType")
        when (chooseType) {
            CHOOSE_FILE_TYPE_IMAGE -> { // 选择图片
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "image/*"
                // Pages that StringUtils.isAnniversary accepts get single selection; all others
                // may pick several images.
                if (StringUtils.isAnniversary(url)) {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                } else {
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                }
                val i = Intent.createChooser(intent, "Image Chooser")
                startActivityForResult(i, REQUEST_FILE_CHOOSER)
            }
            CHOOSE_FILE_TYPE_VIDEO_SELECT -> { //视频
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "video/*"
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                val i = Intent.createChooser(intent, "Video Chooser")
                startActivityForResult(i, REQUEST_FILE_CHOOSER)
            }
            CHOOSE_FILE_TYPE_IMAGE_AND_VIDEO -> { //图片和视频
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                val i = Intent.createChooser(intent, "Image Chooser")
                startActivityForResult(i, REQUEST_FILE_CHOOSER)
            }
            CHOOSE_FILE_TYPE_CAMERA -> { // 拍照
                takePhoto(CHOOSE_FILE_TYPE_CAMERA)
            }
            CHOOSE_FILE_TYPE_VIDEO -> { // 拍摄视频
                takePhoto(CHOOSE_FILE_TYPE_VIDEO)
            }
            else -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                val i = Intent.createChooser(intent, "File Chooser")
                startActivityForResult(i, REQUEST_FILE_CHOOSER)
            }


        }
    }

    /**
     * Asks for camera and storage permissions, then creates a timestamped file under DCIM/camera,
     * exposes it through FileProviderUtils and passes that URI as EXTRA_OUTPUT so the camera app
     * writes there. The REQUEST_TAKE_PHOTO result reads photoUri, so these fields must be set
     * before the capture starts. A denied permission only shows a toast.
     */
    private fun takePhoto(chooseType: Int) {
        PermissionsHelper.getInstance().requestPermission(
            this, arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            { result ->
                if (result) {
                    val intent = Intent()
                    if (chooseType == CHOOSE_FILE_TYPE_CAMERA) {
                        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
                        photoSaveFile = FileUtil.create(
                            Environment.getExternalStorageDirectory().path + "/DCIM/camera/IMG_" + System.currentTimeMillis() + ".jpg"
                        )
                    } else {
                        intent.action = MediaStore.ACTION_VIDEO_CAPTURE
                        photoSaveFile = FileUtil.create(
                            Environment.getExternalStorageDirectory().path + "/DCIM/camera/VIDEO_" + System.currentTimeMillis() + ".mp4"
                        )
                    }
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    photoUri = FileProviderUtils.uriFromFile(this, photoSaveFile)
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                    startActivityForResult(intent, REQUEST_TAKE_PHOTO)
                } else {
                    ToastUtils.showFailImageToast(R.string.common_permission_request_failed)
                }
            }
        )
    }


    /**
     * The URL is handed to the payment app through ACTION_VIEW; when no app can open it, the toast
     * for the given PayType is shown.
     */
    private fun startPayActivity(url: String, payType: PayType) {
        try {
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            when (payType) {
                PayType.ALI_PAY -> {
                    ToastUtils.showFailImageToast(R.string.common_check_alipay)
                }
                PayType.WX_PAY -> {
                    ToastUtils.showFailImageToast(R.string.common_check_wxpay)
                }
            }
        }
    }

    private fun unsetJockeyEvents() {
        val events = mJockeyEvents.keys
        for (event in events) {
            mJockey.off(event)
        }
        // Clearing after unregistering makes callJockeyAction a no-op once the activity is
        // destroyed.
        mJockeyEvents.clear()
    }

    override fun onClick(v: View?) {
        if (v == backImageView) {
            // The back icon goes through onBackPressed so the page gets the same chance to take
            // the back event as the hardware key.
            onBackPressed()
        } else {
            super.onClick(v)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Blog.d(
            TAG,
            "onActivityResult: requestCode=$requestCode, resultCode=$resultCode, data is null=${data == null}"
        )
        // Handlers registered for a request code are removed as they run, so each fires once and
        // blocks the other branches.
        val remove = mForResultEvents.remove(requestCode)
        if (remove != null) {
            remove.onActivityResult(requestCode, resultCode, data)
            return
        }
        if (jsBridge.onActivityResult(requestCode, resultCode, data)) {
            return
        }
        // Any result other than RESULT_OK answers a pending chooser with null, for example when
        // the user backs out of the camera.
        if (resultCode != RESULT_OK) {
            cancelFilePathCallback()
            return
        }
        when (requestCode) {
            REQUEST_FILE_CHOOSER -> {
                mUploadCallbackAboveL ?: return
                onActivityResultAboveL(data)
            }
            REQUEST_TAKE_PHOTO -> {
                val activity = this@JockeyWebViewActivity
                // Scaling reads and writes the image on the disk IO thread, and the result goes
                // back to the callback on the UI thread. The callback is checked first so no work
                // is done when nothing is waiting.
                AppExecutors.getInstance().diskIO().execute {
                    activity.mUploadCallbackAboveL ?: return@execute
                    scaleImage()
                    val intent = Intent()
                    intent.data = photoUri
                    activity.runOnUiThread { activity.onActivityResultAboveL(intent) }
                }
            }
        }
    }


    /**
     * Only a .jpg capture on a page that StringUtils.isAnniversary accepts is scaled; video
     * captures are skipped. On success photoUri points to the scaled file. If scaling throws, the
     * error goes to CrashReport and the original URI stays.
     */
    private fun scaleImage() {
        val url = url
        if (url == null || !StringUtils.isAnniversary(url)) {
            return
        }
        val photoSaveFile = photoSaveFile ?: return
        Blog.d(TAG, "photoSaveFile:${photoSaveFile.path} photoUri:$photoUri")
        if (photoSaveFile.path.endsWith(".jpg")) {
            var scaleFile: File? = null

            try {
                scaleFile = WebBrowserHelper.scaleImage(this, photoSaveFile)
            } catch (e: Exception) {
                e.printStackTrace()
                CrashReport.postCatchedException(e)
            }
            if (scaleFile != null) {
                photoUri = FileProviderUtils.uriFromFile(this, scaleFile)
                Blog.d(TAG, "photoUri:$photoUri")
            }
        }
    }

    /**
     * Multiple picks come in clipData and take precedence; a single pick uses dataString. A null
     * intent or one with neither gives an empty array, not null. The callback is cleared so it is
     * answered only once.
     */
    private fun onActivityResultAboveL(intent: Intent?) {
        mUploadCallbackAboveL ?: return
        var results: Array<Uri> = arrayOf()
        if (intent != null) {
            val dataString = intent.dataString
            val clipData = intent.clipData
            if (clipData != null) {
                results = Array(clipData.itemCount) {
                    val item = clipData.getItemAt(it)
                    item.uri
                }
            }
            if (dataString != null && clipData == null) {
                results = arrayOf(Uri.parse(dataString))
            }
        }
        mUploadCallbackAboveL?.onReceiveValue(results)
        mUploadCallbackAboveL = null
    }

    private fun cancelFilePathCallback() {
        if (mUploadCallbackAboveL != null) {
            // null tells the WebView the choice was cancelled, which lets the page open a chooser
            // again.
            mUploadCallbackAboveL?.onReceiveValue(null)
            mUploadCallbackAboveL = null
        }
    }

    override fun onDestroy() {
        // Bridges are unregistered before super.onDestroy so page messages no longer reach
        // handlers of a finishing activity.
        unsetJockeyEvents()
        mForResultEvents.clear()
        jsBridge.release()
        super.onDestroy()
        LocationProviderHelper.getProvider().stop()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        var result: Boolean
        // The back key is always consumed and routed through onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed()
            result = true
        } else {
            result = super.onKeyDown(keyCode, event)
        }
        return result
    }

    override fun onBackPressed() {
        // Hides the keyboard first, then either asks the page through one of the bridges with
        // BackType 0 or goes back natively. For example, a page that registered its URL and then
        // answers setPageBack with BackType 1 closes the activity.
        KeyBoardUtil.hideKeyBoard(this, webView)
        if (webView.url in handleJsBridgeBackEventByH5Urls) {
            val jsonObject = JSONObject()
            jsonObject.put("BackType", CLICK_BACK_TYPE_BACK)
            webView.callHandler("getPageBack", jsonObject)
        } else if (webView.url in handleBackEventByH5Urls) {
            mJockey.send(
                "getPageBack",
                webView,
                hashMapOf("BackType" to CLICK_BACK_TYPE_BACK)
            )
        } else {
            pageBackByNative(CLICK_BACK_TYPE_BACK)
        }
    }


    /**
     * 原生处理页面返回 ，用于H5回传给原生处理返回事件
     * @param backType
     * CLICK_BACK_TYPE_BACK = 0
     * CLICK_BACK_TYPE_CLOSE = 1
     * CLICK_BACK_TYPE_CANCEL = 2
     */
    fun pageBackByNative(backType: Int) {
        // CANCEL does nothing. BACK removes the current URL from both lists before the base back
        // handling, so a page has to register again to take later back presses.
        when (backType) {
            CLICK_BACK_TYPE_CLOSE -> {
                finish()
            }
            CLICK_BACK_TYPE_CANCEL -> {
            }
            else -> {
                handleBackEventByH5Urls.remove(webView.url)
                handleJsBridgeBackEventByH5Urls.remove(webView.url)
                super.onBackPressed()
            }
        }
    }

    override fun getmWebViewClient(): com.just.agentweb.WebViewClient? {
        // Returns no client here; URL routing comes from the JockerWebViewClient installed in
        // initJockey.
        return null
    }

    override fun getmWebChromeClient(): com.just.agentweb.WebChromeClient {
        // Supplies the chrome client whose onShowFileChooser starts the file and camera flow.
        return JockerWebChromeClient()
    }

    override fun createViewModel(): WebBrowserActivityViewModel {
        // The view model class is read from the superclass's generic type argument through
        // ReflectUtil, and the factory is used when one is provided.
        val superClass = javaClass.superclass
        val clz = ReflectUtil.getGenericType<WebBrowserActivityViewModel>(superClass!!)
        return if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(clz)
        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(clz)
        }
    }

    override fun onResume() {
        super.onResume()
        if (shouldBoostLight) {
            // Brightness is raised only while the activity is in the foreground; onPause restores
            // it.
            ScreenUtil.setLight(this, 255f)
        }
    }

    override fun onPause() {
        super.onPause()
        if (shouldBoostLight) {
            ScreenUtil.setLight(this, defalutLight)
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so showMoreBtn can change views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onShowShareWechatButtonEventBus(event: ShowShareWechatButtonEventBus) {
        Blog.d(TAG, "ShowShareWechatButtonEventBus url:${url}")
        showMoreBtn()
    }
}
