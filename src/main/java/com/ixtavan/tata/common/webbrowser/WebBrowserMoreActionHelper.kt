/*
 * Builds and shows the bottom "more actions" popup for the in-app browser, with two menus: a
 * share/open menu for web pages and a menu for file messages or file previews. The popup view is
 * inflated by initMoreActionView, which also dims the activity window and shows the popup. The
 * show methods then fill the top and bottom RecyclerViews with item lists from WebBrowserHelper
 * and attach click listeners. Web-page share items take one of three content sources: a screenshot
 * of the WebView, the supplied WebShareData, or article info read from the page through
 * JavaScript. Async work is added to the shared CompositeDisposable.
 */
package com.ixtavan.tata.common.webbrowser

import android.Manifest
import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.analytics.EventSend
import com.ixtavan.tata.common.flutter.FlutterSkip
import com.ixtavan.tata.common.jockey.jsbridge.WebShareData
import com.ixtavan.tata.common.provider.ICompressProvider
import com.ixtavan.tata.common.share.ShareUtils
import com.ixtavan.tata.common.utils.DialogUtils
import com.ixtavan.tata.common.utils.ForwardMessageUtil
import com.ixtavan.tata.common.utils.PermissionsHelper
import com.ixtavan.tata.common.utils.PromptDialog
import com.ixtavan.tata.common.utils.SystemSettingHelper
import com.ixtavan.tata.common.utils.WebBrowserHelper
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.dp2px
import com.ixtavan.tata.library.utils.showToast
import com.ixtavan.tata.wxapi.WXShareUtil
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * Holds the host activity, the WebView to capture or script, the page title used as share text,
 * the anchor view for the popup and the disposable that owns every subscription started here.
 */
class WebBrowserMoreActionHelper(
    val activity: WebBrowserActivity,
    val webView: WebView,
    val title: String,
    val rootView: View,
    val disposable: CompositeDisposable
) {
    private val TAG = "WebMoreActionHelper"
    /**
     * Checked before each show; initMoreActionView runs whenever this is false.
     */
    private var isInitialized = false
    private lateinit var browserTopRecyclerView: RecyclerView
    private lateinit var browserBottomRecyclerView: RecyclerView
    private lateinit var cancelView: TextView
    private lateinit var popupWindow: PopupWindow
    private lateinit var browserLine: View
    /**
     * Loading dialog shown while the WebView is captured and saved; it is dismissed on every exit
     * path of captureWebViewAndShareImage, including early returns.
     */
    var promptDialog: PromptDialog? = null

    /**
     * 构建通用菜单
     */
    fun showMoreActionCommon(
        url: String,
        isShareScreenCapture: Boolean,
        webShareData: WebShareData? = null
    ) {
        // The bottom list is built before the top list because the top builder may change the
        // bottom list's margin and spacing when it has no items of its own.
        if (!isInitialized) {
            initMoreActionView()
        }

        initMoreActionCommonBottomView(url, isShareScreenCapture, webShareData)

        initMoreActionCommonTopView(url, isShareScreenCapture, webShareData)
    }

    /**
     * JS-bridge entry point; unlike showMoreActionCommon, it requires non-null share data, so
     * share actions use the page's supplied fields instead of reading article info.
     */
    fun showMoreActionByJs(
        url: String,
        isShareScreenCapture: Boolean,
        webShareData: WebShareData
    ) {
        showMoreActionCommon(url, isShareScreenCapture, webShareData)
    }

    private fun initMoreActionCommonTopView(
        url: String,
        isShareScreenCapture: Boolean,
        webShareData: WebShareData?
    ) {
        val topItemList = WebBrowserHelper.getWebBrowserTopRecyclerViewItemList(activity, url)
        val topItemCount = topItemList.size
        // Each click closes the popup and dispatches on the clicked item's display name. The item
        // name is captured from topItemList by position, so the adapter must keep the list's
        // order.
        if (topItemCount > 0) {
            val topAdapter = WebBrowserBottomAdapter()
            browserTopRecyclerView.adapter = topAdapter
            browserTopRecyclerView.layoutManager =
                LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            topAdapter.setOnItemClickListener { _, adapterPosition ->
                popupWindow.dismiss()
                onClickMoreActionCommonTopItem(
                    topItemList[adapterPosition].itemName,
                    url,
                    isShareScreenCapture,
                    webShareData
                )
            }
            topAdapter.addData(topItemList)
        } else {
            // With no top items, the separator and the top row are hidden and the bottom row is
            // spread across the full width.
            browserLine.visibility = View.GONE
            browserTopRecyclerView.visibility = View.GONE
            val displayWidth = ScreenUtil.getDisplayWidth()
            // Spreading is applied only if four 72dp items plus 8dp fit on the screen; on narrower
            // screens the default margin and spacing remain.
            if (displayWidth > 72f.dp2px() * 4 + 8f.dp2px()) {
                val layoutParams =
                    browserBottomRecyclerView.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.marginStart = 0
                browserBottomRecyclerView.layoutParams = layoutParams
                // The spare width is split into five gaps. For example, at 3x density on a 1080px
                // screen, (1080 - 4 * 216) / 5 = 43px.
                val i = (displayWidth - 72f.dp2px() * 4) / 5
                // 剩余宽度平分为条目间距
                browserBottomRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View,
                        parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        // Only the left offset is set, so each of four items gets one gap before
                        // it and the fifth gap stays at the right end.
                        outRect.left = i
                    }
                })
            }
        }
    }

    private fun initMoreActionCommonBottomView(
        url: String,
        isShareScreenCapture: Boolean,
        webShareData: WebShareData?
    ) {
        val adapter = WebBrowserBottomAdapter()
        browserBottomRecyclerView.adapter = adapter
        browserBottomRecyclerView.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        // Decides whether the "transfer to moments" item is included in the bottom list.
        val allowShareToLxMoment = getAllowShareToLxMoment(webShareData)
        val bottomItemList =
            WebBrowserHelper.getWebBrowserBottomRecyclerViewItemList(activity, allowShareToLxMoment)

        // The handler runs first and the popup is dismissed afterwards, the reverse of the top
        // list's order.
        adapter.setOnItemClickListener { view, adapterPosition ->
            onClickMoreActionCommonBottomItem(
                bottomItemList[adapterPosition].itemName,
                url,
                isShareScreenCapture,
                webShareData
            )
            popupWindow.dismiss()
        }
        adapter.addData(bottomItemList)
    }

    /**
     * 是否允许分享到零犀版动态
     * 未传入时默认允许，否则仅当 allowShareToLxMoment 为 1 时允许
     */
    private fun getAllowShareToLxMoment(webShareData: WebShareData?): Boolean {
        // With no share data the item is allowed. Otherwise only the value 1 allows it: 1 gives
        // true, while 0 or any other value gives false.
        if (webShareData == null) {
            return true
        }
        if (webShareData.allowShareToLxMoment != 1) {
            return false
        }

        return true
    }

    /**
     * Items are matched by comparing display names with localized string resources, so a renamed
     * resource must match the name used in the helper's item list.
     */
    private fun onClickMoreActionCommonTopItem(
        itemName: String,
        url: String,
        isShareScreenCapture: Boolean,
        webShareData: WebShareData?
    ) {
        // The first two branches pass WeChat scene 0 and 1 through to the sharer and send one
        // analytics event each.
        when (itemName) {
            getString(R.string.common_web_browser_bottom_item_share_to_we_chat) -> {
                shareToWeChat(0, url, isShareScreenCapture, webShareData)
                // 埋点
                EventSend.sendAnalyticsEventShareToWechatMoment(url)
            }
            getString(R.string.common_web_browser_bottom_item_share_to_moments) -> {
                shareToWeChat(1, url, isShareScreenCapture, webShareData)
                // 埋点
                EventSend.sendAnalyticsEventShareToWechat(url)
            }
            getString(R.string.common_web_browser_bottom_item_share_to_wecom) -> {
                shareToWecom(url, isShareScreenCapture, webShareData)
            }
            getString(R.string.common_web_browser_bottom_item_system_share) -> {
                shareTextBySystemShare(url)
            }
            else -> {
                // Any name not matched above captures the page and saves it to the gallery.
                requestPermissionsAndShareImage("SHARE_TYPE_SAVE_TO_GALLERY")
            }
        }
    }

    /**
     * An item name that matches no branch is ignored, and the popup still closes.
     */
    private fun onClickMoreActionCommonBottomItem(
        itemName: String,
        url: String,
        isShareScreenCapture: Boolean,
        webShareData: WebShareData?
    ) {
        // Transfer, browser-open and moments-share use the same three-way content choice as the
        // top items; copy link and refresh use only the url.
        when (itemName) {
            getString(R.string.common_web_browser_bottom_item_transfer) -> {
                shareToIM(url, isShareScreenCapture, webShareData)
                // 埋点
                EventSend.sendAnalyticsEventForward(url)
            }
            getString(R.string.common_web_browser_bottom_item_browser_open) -> {
                WebBrowserHelper.openByBrowser(activity, url)
            }
            getString(R.string.common_web_browser_bottom_item_copy_link) -> {
                WebBrowserHelper.ClipLink(activity, url)
            }
            getString(R.string.common_web_browser_bottom_item_refresh) -> {
                activity.startLoadUrl(url)
            }
            getString(R.string.common_icon_browser_transfer_to_moments) -> {
                shareToLxMoment(url, isShareScreenCapture, webShareData)
            }
        }
    }

    /**
     * 用于消息菜单和文件预览
     * [fileMessage] 不为空表示消息菜单
     * [fileMessage] 为空时使用 [fileAttachment] 做文件预览
     */
    fun showMoreActionFilePreview(fileMessage: IMMessage?, fileAttachment: FileAttachment?) {
        // Both lists are built from scratch here. The top row and separator are hidden because
        // this menu has a single row.
        if (!isInitialized) {
            initMoreActionView()
        }
        browserLine.visibility = View.GONE
        browserTopRecyclerView.visibility = View.GONE

        val adapter = WebBrowserBottomAdapter()
        browserBottomRecyclerView.adapter = adapter
        browserBottomRecyclerView.layoutManager =
            LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        // A null message means a file preview, which gets the preview item list and uses
        // fileAttachment.
        val isFilePrewiew = fileMessage == null
        adapter.addData(WebBrowserHelper.getWpsBrowserBottomRecyclerViewItemList(activity, isFilePrewiew))
        if (isFilePrewiew) {
            // Dispatch is by position. In preview mode only position 0 (open in another app) acts,
            // and any other position only closes the popup.
            adapter.setOnItemClickListener { _, adapterPosition ->
                Blog.d(TAG, "webBrowserBottomAdapter adapterPosition: $adapterPosition")
                if (adapterPosition == 0) {
                    WebBrowserHelper.openUseOtherApp(activity, fileAttachment)
                }
                popupWindow.dismiss()
            }
        } else {
            // Message-menu positions are 0 forward, 1 add to collection and 2 open with another
            // app. Any other position does nothing but close the popup.
            adapter.setOnItemClickListener { _, adapterPosition ->
                Blog.d(TAG, "webBrowserBottomAdapter adapterPosition: $adapterPosition")
                fileMessage?.let { fileMsg ->
                    when (adapterPosition) {
                        0 -> {
                            WebBrowserHelper.forwardMessage(activity, fileMsg)
                        }
                        1 -> {
                            WebBrowserHelper.addCollection(activity, fileMsg)
                        }
                        2 -> {
                            WebBrowserHelper.openUseOtherApp(activity, fileMsg)
                        }
                    }
                    popupWindow.dismiss()
                }
            }
        }
        // Same width check as the web menu, but the gaps are computed from the actual item count.
        val displayWidth = ScreenUtil.getDisplayWidth()
        if (displayWidth > 72f.dp2px() * 4 + 8f.dp2px()) {
            val layoutParams =
                browserBottomRecyclerView.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.marginStart = 0
            browserBottomRecyclerView.layoutParams = layoutParams
            // Item widths and a 3dp inset on each side are subtracted, leaving count + 1 gaps. For
            // example, with 3 items at 3x density on a 1080px screen, (1080 - 648 - 18) / 4 =
            // 103px, since integer division drops the fraction.
            val i =
                (displayWidth - 72f.dp2px() * adapter.itemCount - 3f.dp2px() * 2) / (adapter.itemCount + 1)
            // 剩余宽度平分为条目间距
            browserBottomRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View,
                    parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    outRect.left = i
                }
            })
        }
    }

    /**
     * Inflates the popup, shows it at the bottom of rootView and then looks up its child views,
     * which the show methods fill in afterwards.
     */
    private fun initMoreActionView() {
        val view = LayoutInflater.from(activity).inflate(R.layout.common_web_browser_more_popup, null)
        popupWindow = PopupWindow().apply {
            contentView = view
            width = ViewGroup.LayoutParams.MATCH_PARENT
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            isFocusable = true
            isOutsideTouchable = true
            // Dismissing the popup by any means, whether the cancel view, an outside touch or an
            // item click, restores full window alpha.
            setOnDismissListener {
                setBackgroundAlpha(1f)
            }
            animationStyle = R.style.PopWindowAnimation
        }

        // The window is dimmed before the popup appears; the dismiss listener above undoes this.
        setBackgroundAlpha(0.3f)
        popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0)

        browserTopRecyclerView = view.findViewById(R.id.browserTopRecyclerView)
        browserLine = view.findViewById(R.id.browserLine)
        browserBottomRecyclerView = view.findViewById(R.id.browserBottomRecyclerView)
        cancelView = view.findViewById(R.id.browserCancel)
        cancelView.setOnClickListener {
            popupWindow.dismiss()
        }
    }

    /**
     * Scene selects the WeChat target and is used only on the screenshot path and the direct and
     * article-info share calls.
     */
    private fun shareToWeChat(
        scene: Int,
        url: String,
        isShareScreenCapture: Boolean,
        webShareData: WebShareData?
    ) {
        if (isShareScreenCapture) {
            // 朋友圈（好友）
            if (WXShareUtil.checkVersionValid()) {
                // On the screenshot path, nothing is shared when the WeChat version check fails.
                requestPermissionsAndShareImage("SHARE_TYPE_WX", scene)
            }
        } else {
            // Supplied share data wins over page scraping; without it, the article info from
            // JavaScript is passed along with this page's title and url.
            if (webShareData != null) {
                WebBrowserHelper.shareToWeChatDirect(activity, scene, webShareData.url, webShareData.title, webShareData.summary, webShareData.picUrl)
            } else {
                evaluateJsFucGetArticleInfo { result ->
                    WebBrowserHelper.shareToWeChat(activity, scene, result, title, url)
                }
            }
        }
    }

    /**
     * Same three-way content choice as shareToWeChat, but without the version check or scene.
     */
    private fun shareToWecom(
        url: String,
        isShareScreenCapture: Boolean,
        webShareData: WebShareData?
    ) {
        if (isShareScreenCapture) {
            requestPermissionsAndShareImage("SHARE_TYPE_WECOM")
        } else {
            if (webShareData != null) {
                WebBrowserHelper.shareToWecomDirect(activity, webShareData.url, webShareData.title, webShareData.summary, webShareData.picUrl)
            } else {
                evaluateJsFucGetArticleInfo { result ->
                    WebBrowserHelper.shareToWecom(activity, result, title, url)
                }
            }
        }
    }

    /**
     * Supplied data goes straight to the Flutter moments publisher; article info goes through the
     * helper, which receives the disposable for its own async work.
     */
    private fun shareToLxMoment(
        url: String,
        isShareScreenCapture: Boolean,
        webShareData: WebShareData?
    ) {
        if (isShareScreenCapture) {
            requestPermissionsAndShareImage("SHARE_TYPE_MOMENTS")
        } else {
            if (webShareData != null) {
                FlutterSkip.getInstance().shareUrlToMomentsPublish(activity, webShareData.title, webShareData.url, webShareData.picUrl, webShareData.summary)
            } else {
                evaluateJsFucGetArticleInfo { result ->
                    WebBrowserHelper.transferToLingXiMoments(activity, result, url, disposable)
                }
            }
        }
    }

    /**
     * Forwards into an IM chat as an image, as the JS-bridge custom message, or as a link message
     * built from article info.
     */
    private fun shareToIM(
        url: String,
        isShareScreenCapture: Boolean,
        webShareData: WebShareData?
    ) {
        if (isShareScreenCapture) {
            requestPermissionsAndShareImage("SHARE_TYPE_FORWARD")
        } else {
            if (webShareData != null) {
                ForwardMessageUtil.forwardCustomMsgFromJsBridge(activity, webShareData)
            } else {
                evaluateJsFucGetArticleInfo { result ->
                    ForwardMessageUtil.convertToLinkMsgAndForward(activity, result, title, url)
                }
            }
        }
    }

    /**
     * Only saving to the gallery asks for storage permission, and only it saves with
     * needSaveToGallery true; every other type captures at once.
     */
    private fun requestPermissionsAndShareImage(shareType: String, scene: Int = 0) {
        // If permission is denied, the user gets a toast pointing to the system settings and
        // nothing is captured.
        if (shareType == "SHARE_TYPE_SAVE_TO_GALLERY") {
            PermissionsHelper.getInstance().requestPermission(
                activity,
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ),
                { hasGranted ->
                    if (hasGranted) {
                        captureWebViewAndShareImage(shareType, scene, true)
                    } else {
                        showToast("请在“设置→应用→灵犀→权限”中开启“读写手机存储”权限")
                    }
                }
            )
        } else {
            captureWebViewAndShareImage(shareType, scene, false)
        }
    }

    private fun captureWebViewAndShareImage(shareType: String, scene: Int, needSaveToGallery: Boolean) {
        // The dialog is created and shown before the load check, so the user briefly sees it even
        // when the method returns early.
        promptDialog = DialogUtils.createPromptDialog(activity, "", true)
        promptDialog?.show()
        // A page that has not finished loading is not captured.
        if (!activity.hasLoadFinished) {
            Blog.d(TAG, "Url has not loaded finish!")
            promptDialog?.dismiss()
            return
        }
        // A null bitmap closes the dialog and ends the flow without a message.
        val bitmap = WXShareUtil.captureWebView(webView)
        if (bitmap != null) {
            // The saved file is handled on the main thread. The subscription is owned by the
            // disposable, so clearing it drops a pending share.
            WXShareUtil.bitmapSaveFile(activity, bitmap, needSaveToGallery).observeOn(AndroidSchedulers.mainThread()).subscribe { file ->
                promptDialog?.dismiss()
                // A null file only closes the dialog.
                file?.let {
                    // SHARE_TYPE_SAVE_TO_GALLERY has no branch, because saving the file was its
                    // whole job.
                    when (shareType) {
                        "SHARE_TYPE_WECOM" -> {
                            ShareUtils.getInstance().shareImageToWecom(file)
                        }
                        "SHARE_TYPE_FORWARD" -> {
                            WebBrowserHelper.forwardEngagementImageMessage(activity, file)
                        }
                        "SHARE_TYPE_WX" -> {
                            WXShareUtil.shareLongImageToWX(activity, file, bitmap, scene)
                        }
                        "SHARE_TYPE_MOMENTS" -> {
                            compressAndShareImage(activity, it)
                        }
                    }
                }
            }.addTo(disposable)
        } else {
            promptDialog?.dismiss()
        }
    }

    /**
     * The compressor is looked up through ARouter and run on an io thread; the result is delivered
     * on the main thread to the Flutter moments publisher.
     */
    private fun compressAndShareImage(context: Context, file: File) {
        Observable
            .fromCallable {
                // A null result from the compressor becomes an empty path, which the subscriber
                // treats as a failed compression.
                val path =
                    (ARouter.getInstance().build("/message/compress")
                        .navigation(context) as ICompressProvider).imageCompress(
                        context,
                        file.absolutePath
                    ) ?: ""
                // Width and height are read from the compressed path; if the lookup gives null,
                // both become 0 in the subscriber.
                path to WXShareUtil.getImageWidthHeight(path)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { (path, size) ->
                // 压缩失败时使用原图
                val imagePath = if (path.isBlank()) file.absolutePath else path
                // Passes the original file's name and path along with the chosen image path, so
                // the original is still reachable when the compressed image is used.
                FlutterSkip.getInstance().shareImageToMomentsPublish(
                    context,
                    file.name, imagePath, file.absolutePath,
                    size?.first ?: 0,
                    size?.second ?: 0
                )
            }
            .addTo(disposable)
    }

    /**
     * With a non-empty title the shared text is "title url", for example "News U" for title News
     * and url U; otherwise it is the url alone.
     */
    private fun shareTextBySystemShare(url: String) {
        var shareContent = url
        if (!TextUtils.isEmpty(title)) {
            shareContent = "$title $url"
        }
        SystemSettingHelper.getInstance().shareTextBySystemShare(activity, shareContent)
    }

    /**
     * Calls the page's getArticleInfo and hands the raw result string, as returned by
     * evaluateJavascript, to the callback on the main thread.
     */
    private fun evaluateJsFucGetArticleInfo(callback: (String) -> Unit) {
        webView.evaluateJavascript("javascript:LingXiWebAPI.getArticleInfo()") { result ->
            callback(result!!)
        }
    }

    /**
     * Dims the activity behind the popup by lowering the window alpha; a value of 0.3 dims it and
     * 1 restores it.
     */
    private fun setBackgroundAlpha(bgAlpha: Float) {
        val lp: WindowManager.LayoutParams = activity.window.attributes
        val window = activity.window
        if (window != null) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
            )
        }
        // The new alpha takes effect only after the changed attributes are set back on the window.
        lp.alpha = bgAlpha
        activity.window.attributes = lp
    }

    /**
     * Resolves the menu labels used to match clicked item names.
     */
    private fun getString(strRes: Int): String {
        return activity.resources.getString(strRes)
    }
}
