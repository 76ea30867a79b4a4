/*
 * Gathers the web page's helper actions in one singleton: opening pages and files through ARouter
 * routes, building the action lists for the browser's top and bottom sheets, copying, forwarding
 * and sharing through a provider looked up on each call, and reading link previews for moment
 * sharing. Link details come from a local preview parse wrapped as an Observable, and an empty
 * title is replaced by a default result built from the URL. The online-doc redirect flow first
 * asks the backend for a redirect URL, then either hands back the original URL or shows a choice
 * dialog whose buttons pick one. Network subscriptions are added to a caller-supplied
 * CompositeDisposable, so the caller decides when they are cancelled.
 */
package com.ixtavan.tata.common.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.data.api.WebUrlApi
import com.ixtavan.tata.common.data.vo.GetShiMo2TencentRedirectUrl
import com.ixtavan.tata.common.data.vo.GetShiMo2TencentRedirectUrlRequest
import com.ixtavan.tata.common.data.vo.GetUrlDetailRequest
import com.ixtavan.tata.common.data.vo.GetUrlDetailResult
import com.ixtavan.tata.common.data.vo.GetUrlDetailType
import com.ixtavan.tata.common.flutter.FlutterSkip
import com.ixtavan.tata.common.http.ApiTransformer
import com.ixtavan.tata.common.provider.IForwardMessageProvider
import com.ixtavan.tata.common.webbrowser.WebBrowserBottomItem
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ClipboardUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.utils.showTextToast
import com.bytedance.applog.tracker.Tracker
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.github.ponnamkarthik.richlinkpreview.MetaData
import io.github.ponnamkarthik.richlinkpreview.ResponseListener
import io.github.ponnamkarthik.richlinkpreview.RichPreview
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import kotlin.jvm.JvmStatic
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.net.URL

/**
 * 对外提供使用 Jockey/WebKit 展示 Web UI 的工具类
 *
 */
object WebBrowserHelper {

    const val TAG = "WebBrowserHelper"

    /**
     * Built on first access, so the backend service is not created until a network call needs it;
     * Kotlin's default lazy mode synchronizes that first access.
     */
    private val webUrlApi by lazy { BackendService.getInstance().createService(WebUrlApi::class.java) }

    /**
     * 获取iForwardMessageProvider
     */
    private fun getIForwardMessageProvider(context: Context): IForwardMessageProvider {
        // The provider is resolved by route path on every call rather than cached; if navigation
        // yields null or another type, the cast throws and the calling helper fails.
        return ARouter.getInstance().build("/message/forward_message/fromweb").navigation(context) as IForwardMessageProvider
    }

    fun forwardAINoteMessage(context: Activity, title: String,
                             bodyText: String,
                             imageUrl: String,
                             documentId: String) {
        getIForwardMessageProvider(context).forwardAINote(context, title, bodyText, imageUrl, documentId)
    }

    fun forwardEngagementImageMessage(context: Activity, file: File) {
        getIForwardMessageProvider(context).forwardEngagementImageMessage(context, file)
    }

    /**
     * Returns whatever the provider returns, so callers must handle a null file.
     */
    fun scaleImage(context: Activity, srcFile: File): File? {
        return getIForwardMessageProvider(context).scaleImage(srcFile)
    }

    /**
     * 转发消息
     */
    fun forwardMessage(activity: Activity, message: IMMessage) {
        ForwardMessageUtil.forwardMsg(activity, message)
    }

    /**
     * 用其他应用打开
     */
    fun openUseOtherApp(context: Context, message: IMMessage) {
        // Only file attachments open the viewer; any other attachment type makes this call do
        // nothing.
        if (message.attachment is FileAttachment) {
            val fileAttachment = message.attachment as FileAttachment
            ARouter.getInstance().build("/message/file_viewer")
                    .withString("DISPLAYNAME", fileAttachment.displayName)
                    .withLong("SIZE", fileAttachment.size)
                    .withString("URL", fileAttachment.url)
                    .withSerializable("message", message)
                    .navigation(context)
        }
    }

    fun openUseOtherApp(context: Context, attachment: FileAttachment?) {
        if (attachment != null) {
            ARouter.getInstance().build("/message/file_viewer")
                    .withString("DISPLAYNAME", attachment.displayName)
                    .withLong("SIZE", attachment.size)
                    .withString("URL", attachment.url)
                    .navigation(context)
        }
    }

    /**
     * 添加到收藏
     */
    fun addCollection(context: Context, message: IMMessage) {
        getIForwardMessageProvider(context).addToCollection(message)
    }

    fun openByBrowser(context: Context, url: String) {
        // Any exception, including the case where no installed app handles the URI, is caught and
        // logged, so the caller gets no signal that nothing opened.
        try {
            val uri = Uri.parse(url)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "openByBrowser: $e")
        }
    }

    fun ClipLink(context: Context, url: String) {
        ClipboardUtil.clipboardCopyText(context, url)
        // The success toast is shown right after the copy call, using the string resource for the
        // text.
        ToastUtils.showSuccessImageToast(context, context.resources.getString(R.string.common_copy_success))
    }

    /**
     * 从本地获取链接详情，没有标题时返回默认详情
     */
    fun getUrlDetail(url: String, getUrlDetailType: GetUrlDetailType): Observable<GetUrlDetailResult> {
        return getUrlDetailsFromLocal(url).map {
            if (TextUtils.isEmpty(it.urlTitle)) {
                createDefaultUrlDetailResult(url)
            } else {
                it
            }
        }
    }

    private fun getUrlDetailFromRemote(url: String, getUrlDetailType: GetUrlDetailType): Observable<GetUrlDetailResult> {
        return webUrlApi.getUrlDetail(GetUrlDetailRequest(url, getUrlDetailType.type))
                .compose(ApiTransformer())
                .map {
                    it.data
                }
    }

    fun getShiMo2TencentRedirectUrl(context: Activity, currentUrl: String, showLoading: Boolean, disposable: CompositeDisposable, hasRedirectUrl: (redirectUrl: String) -> Unit) {
        Blog.d(TAG, "getShiMo2TencentRedirectUrl:$currentUrl $showLoading")
        // Only URLs whose domain contains the fixed doc host go to the backend; every other URL
        // gets "" at once, which handleRedirectUrl treats as no redirect.
        if (!StringUtils.getDomain(currentUrl).contains("doc.corp.example")) {
            hasRedirectUrl("")
            return
        }
        // Stays null when showLoading is false, so the later dismiss calls are no-ops.
        var promptDialog: PromptDialog? = null
        if (showLoading) {
            promptDialog = DialogUtils.createPromptDialog(context, "", true)
            promptDialog.show()
        }
        getShiMo2TencentRedirectUrl(currentUrl)
                .ioToMain()
                .subscribe({
                    hasRedirectUrl(it.url)
                    promptDialog?.dismiss()
                }, {
                    it.printStackTrace()
                    promptDialog?.dismiss()
                    hasRedirectUrl("")
                    Blog.e(TAG, "getShiMo2TencentRedirectUrl error: ${it.message}")
                }).addTo(disposable)
    }

    fun checkSelectOnlineDocsDialog(context: Activity, currentUrl: String, disposable: CompositeDisposable, resultUrl: (resultUrl: String) -> Unit) {
        // This path always shows the loading dialog while the redirect lookup runs.
        getShiMo2TencentRedirectUrl(context, currentUrl, true, disposable) {
            Blog.d(TAG, "selectOnlineDocsAndThenStartLoadUrl redirectUrl: $it")
            handleRedirectUrl(context, currentUrl, it, resultUrl)
        }

    }

    private fun handleRedirectUrl(context: Activity, currentUrl: String, redirectUrl: String?, resultUrl: (resultUrl: String) -> Unit) {
        // Null or empty means no redirect is known, so the original URL is returned with no
        // dialog.
        if (redirectUrl.isNullOrEmpty()) {
            resultUrl(currentUrl)
            return
        }


        showDocumentSelectionDialog(context, currentUrl, redirectUrl, resultUrl)
    }

    private fun showDocumentSelectionDialog(context: Activity, currentUrl: String, redirectUrl: String, resultUrl: (resultUrl: String) -> Unit) {
        // The submit button returns the redirect URL and the cancel button returns the original
        // URL; resultUrl only runs from one of these two listeners.
        DialogUtils.showSubmitDialog(context,
                title = "请选择要访问的文档产品",
                content = "石墨文档将于2024年11月30日正式停用，请尽快切换至新“在线文档”使用",
                submitButtonStr = "访问新文档",
                cancelButtonStr = "访问石墨文档",
                submitButtonListener = { v: View? ->
                    Tracker.onClick(v)
                    resultUrl(redirectUrl)
                },
                cancelButtonListener = { v: View? ->
                    Tracker.onClick(v)
                    resultUrl(currentUrl)
                }
        )
    }

    private fun getShiMo2TencentRedirectUrl(
            url: String
    ): Observable<GetShiMo2TencentRedirectUrl> {
        // ApiTransformer is applied before unwrapping, so the map only sees the response after the
        // transformer has handled it.
        return webUrlApi.getShiMo2TencentRedirectUrl(GetShiMo2TencentRedirectUrlRequest(url))
                .compose(ApiTransformer())
                .map {
                    it.data
                }

    }

    /**
     * 从本地获取此链接的详情
     */
    private fun getUrlDetailsFromLocal(link: String): Observable<GetUrlDetailResult> {
        // The preview request starts when the Observable is subscribed. The listener ends the
        // stream once: a single result followed by completion, or an error; tryOnError does not
        // throw if the downstream is already disposed.
        return Observable.create<GetUrlDetailResult> { emitter ->
            getLinkPreviewData(link, object : ResponseListener {
                override fun onData(metaData: MetaData) {
                    // Argument order is title, icon, url, summary, the same order
                    // createDefaultUrlDetailResult uses.
                    val result = GetUrlDetailResult(metaData.title, metaData.imageurl, link, metaData.description)
                    Blog.d(TAG, "getUrlDetailsFromLocal onData: $result")
                    emitter.onNext(result)
                    emitter.onComplete()
                }

                override fun onError(e: Exception) {
                    Blog.e(TAG, "getUrlDetailsFromLocal onError: ${e.message}")
                    emitter.tryOnError(e)
                }
            })
        }

    }

    fun transferToLingXiMoments(context: Activity, jsCallBackData: String?, url: String, disposable: CompositeDisposable?) {
        // If the JS callback already carries a title, sharing happens right away and no preview
        // fetch or loading dialog is used.
        if (parseGetArticleInfoJsCallBackData(context, jsCallBackData, url)) {
            return
        }
        // Shown before the fetch; both the success and the error branch dismiss it before opening
        // the publish page.
        val promptDialog = DialogUtils.createPromptDialog(context, "", true)
        promptDialog.show()
        getUrlDetail(url, GetUrlDetailType.Moment)
                .ioToMain()
                .subscribe(
                        {
                            promptDialog.dismiss()
                            FlutterSkip.getInstance().shareUrlToMomentsPublish(context, it.urlTitle, it.url, it.urlIcon, it.urlSummary)
                        },
                        {
                            it.printStackTrace()
                            Blog.e(TAG, "getUrlDetail error: $it")
                            promptDialog.dismiss()
                            // A failed fetch still opens the publish page, with only the URL and
                            // blank title, icon and summary.
                            FlutterSkip.getInstance().shareUrlToMomentsPublish(context, "", url, "", "")
                        }
                ).apply {
                    // With a null disposable the subscription is not tracked and runs until the
                    // stream ends.
                    disposable?.let {
                        addTo(it)
                    }
                }

    }

    fun shareImageToMomentsPublish(context: Context, fileName: String?, compressedImagePath: String?, originalImagePath: String?, width: Int, height: Int) {
        Blog.d(TAG, "shareImageToMomentsPublish: fileName = $fileName, compressedImagePath = $compressedImagePath, originalImagePath = $originalImagePath, width = $width, height = $height")
        FlutterSkip.getInstance().shareImageToMomentsPublish(context, fileName, compressedImagePath, originalImagePath, width, height)
    }

    /**
     * 解析 JS 回调中的 title、picUrl、summary，有标题时直接分享到动态
     */
    private fun parseGetArticleInfoJsCallBackData(context: Context, jsCallBackData: String?, url: String?): Boolean {
        Log.d(TAG, "parseJsCallBackData() called with: context = $context, jsCallBackData = $jsCallBackData, url = $url")
        var title = ""
        var picUrl = ""
        var summary = ""
        // Null or empty data leaves all three fields empty, so the method returns false.
        if (jsCallBackData != null && jsCallBackData.isNotEmpty()) {
            try {
                // The keys are read in nesting order title, picUrl, summary, and a missing key
                // skips every key after it: {"title":"A","summary":"S"} gives title "A", picUrl ""
                // and summary "", because the missing picUrl throws before summary is read.
                // Malformed JSON leaves everything empty.
                val json = JSONObject(jsCallBackData)
                title = json.getString("title")
                try {
                    picUrl = json.getString("picUrl")
                    try {
                        summary = json.getString("summary")
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        // Returns true only after opening the publish page with a non-empty title; false tells the
        // caller to fetch details itself.
        return if (title.isNotEmpty()) {
            FlutterSkip.getInstance().shareUrlToMomentsPublish(context, title, url, picUrl, summary)
            true
        } else {
            false
        }
    }

    /**
     * 创建默认的[GetUrlDetailResult]
     */
    fun createDefaultUrlDetailResult(url: String): GetUrlDetailResult {
        Log.d(TAG, "createDefaultUrlDetailResult() called with: url = $url")
        // The URL serves as both title and url, the icon is empty, and the summary is the
        // localized hint text from the application context.
        return GetUrlDetailResult(url, "", url, AppConfig.getApplication().getString(R.string.common_check_link_for_more_detail))
    }

    private fun getLinkPreviewData(
            url: String,
            listener: ResponseListener
    ) {
        try {
            // The URL is constructed only to validate it; a malformed URL or any synchronous
            // failure from the preview call goes to listener.onError, so the Observable errors
            // instead of hanging.
            URL(url)
            val richPreview = RichPreview(listener)
            richPreview.getPreview(url)
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onError(e)
        }
    }

    fun shareToWeChat(context: Context, scene: Int, jsonStr: String, title: String?, getUrl: String) {
        getIForwardMessageProvider(context).shareMessageToWeChat(scene, jsonStr, title, getUrl)
    }

    fun shareToWeChatDirect(context: Context, scene: Int, url: String, title: String, desc: String, imageUrl: String) {
        getIForwardMessageProvider(context).shareToWeChatDirect(scene, url, title, desc, imageUrl)
    }

    fun shareToWecom(context: Context, jsonStr: String, title: String?, getUrl: String) {
        getIForwardMessageProvider(context).shareMessageToWecom(jsonStr, title, getUrl)
    }

    fun shareToWecomDirect(context: Context, url: String, title: String, desc: String, imageUrl: String) {
        getIForwardMessageProvider(context).shareToWecomDirect(url, title, desc, imageUrl)
    }

    /**
     * A null url gives an empty list. Order is WeChat, moments, optional Wecom, save to gallery,
     * then system share, with both sharing groups gated by allowShareToWeChat. For example, a URL
     * allowed for WeChat but not for saving, with Wecom hidden, gives [WeChat, moments, system
     * share].
     */
    fun getWebBrowserTopRecyclerViewItemList(context: Context, url: String?): ArrayList<WebBrowserBottomItem> {
        val itemList = arrayListOf<WebBrowserBottomItem>()

        url?.let {
            if (StringUtils.allowShareToWeChat(it)) {
                itemList.add(WebBrowserBottomItem(R.drawable.common_icon_browser_share_to_we_chat, context.resources.getString(R.string.common_web_browser_bottom_item_share_to_we_chat)))
                itemList.add(WebBrowserBottomItem(R.drawable.common_icon_browser_share_to_moments, context.resources.getString(R.string.common_web_browser_bottom_item_share_to_moments)))
                if (WecomShareUtil.getInstance().showShareToWecom())
                    itemList.add(WebBrowserBottomItem(R.drawable.common_icon_browser_share_to_wecom, context.resources.getString(R.string.common_web_browser_bottom_item_share_to_wecom)))
            }
            if (StringUtils.canSaveScreenCaptureToGallery(it)) {
                itemList.add(WebBrowserBottomItem(R.drawable.common_icon_browser_save_to_gallery, context.resources.getString(R.string.common_web_browser_bottom_item_save_to_gallery)))
            }
            if (StringUtils.allowShareToWeChat(it)) {
                itemList.add(WebBrowserBottomItem(R.drawable.common_icon_browser_system_share, context.resources.getString(R.string.common_web_browser_bottom_item_system_share)))
            }
        }

        return itemList
    }

    /**
     * Always returns four or five items: transfer, then moments transfer only when the company
     * check passes and allowShareToLxMoment is true, then open in browser, copy link and refresh.
     */
    fun getWebBrowserBottomRecyclerViewItemList(context: Context, allowShareToLxMoment: Boolean = true): ArrayList<WebBrowserBottomItem> {
        val itemList = arrayListOf<WebBrowserBottomItem>()
        itemList.add(WebBrowserBottomItem(R.drawable.common_icon_browser_transfer, context.resources.getString(R.string.common_web_browser_bottom_item_transfer)))
        if (WecomShareUtil.getInstance().isMyCompanyGaoTu() && allowShareToLxMoment) {
            itemList.add(WebBrowserBottomItem(R.drawable.common_icon_browser_transfer_to_moments, context.resources.getString(R.string.common_icon_browser_transfer_to_moments)))
        }
        itemList.add(WebBrowserBottomItem(R.drawable.common_icon_browser_open_by_browser, context.resources.getString(R.string.common_web_browser_bottom_item_browser_open)))
        itemList.add(WebBrowserBottomItem(R.drawable.common_icon_browser_copy_link, context.resources.getString(R.string.common_web_browser_bottom_item_copy_link)))
        itemList.add(WebBrowserBottomItem(R.drawable.common_icon_browser_refresh, context.resources.getString(R.string.common_web_browser_bottom_item_refresh)))

        return itemList
    }

    /**
     * A report source gets only the use-other-app item; otherwise transfer and collection come
     * first, for three items.
     */
    fun getWpsBrowserBottomRecyclerViewItemList(context: Context, isFromReport: Boolean): ArrayList<WebBrowserBottomItem> {
        val itemList = arrayListOf<WebBrowserBottomItem>()
        if (!isFromReport) {
            itemList.add(WebBrowserBottomItem(R.drawable.common_icon_browser_transfer, context.resources.getString(R.string.common_web_browser_bottom_item_transfer)))
            itemList.add(WebBrowserBottomItem(R.drawable.common_icon_browser_collection, context.resources.getString(R.string.common_web_browser_bottom_item_browser_collection)))
        }
        itemList.add(WebBrowserBottomItem(R.drawable.common_icon_browser_use_other_app, context.resources.getString(R.string.common_web_browser_bottom_item_browser_use_other_app)))

        return itemList
    }

    /**
     * @param context Context 上下文
     * @param url String 展示的URL
     */
    @JvmStatic
    fun openWebBrowser(context: Context?, url: String) {
        // Single-argument overload for Java callers; passing nulls means none of the optional
        // extras are set.
        openWebBrowser(context, url, null, null, null, null)
    }

    /**
     * @param context Context 上下文
     * @param url String 展示的URL
     * @param showMoreView Boolean 是否允许右上角展示moreView
     * @param title String 标题（当前未传给页面）
     * @param needRequestId Boolean 是否需要请求一个唯一id标识
     * @param shouldBoostLight Boolean 是否需要提亮
     */
    @JvmStatic
    fun openWebBrowser(context: Context?, url: String, showMoreView: Boolean? = null, title: String? = null, needRequestId: Boolean? = null, shouldBoostLight: Boolean? = null) {
        // Only non-null options are put as extras, so the target page's own defaults apply to any
        // option left out.
        val postcard = ARouter.getInstance().build("/common/jockey_webview")
        postcard.withString("url", url)

        showMoreView?.let { postcard.withBoolean("showMoreView", it) }
        title?.let { postcard.withString("url", url) }
        needRequestId?.let { postcard.withBoolean("needRequestId", it) }
        shouldBoostLight?.let { postcard.withBoolean("shouldBoostLight", it) }
        postcard.navigation(context)
    }

    /**
     * 是否需要拦截flutter链接
     */
    fun needInterceptFlutterUrl(context: Context, url: String?): Boolean {
        if (url?.startsWith("flutter://") == true) {
            listOf<String>(
                    "flutter://checkin/create",
                    "flutter://checkin/result",
            ).forEach { expectUrl ->
                if (url.contains(expectUrl)) {
                    //出现在"「需要拦截的Url」"中就返回true
                    return true
                }
            }
            showTextToast(context.resources.getString(R.string.common_please_upgrade_the_client))
            return false
        }
        return false
    }

}
