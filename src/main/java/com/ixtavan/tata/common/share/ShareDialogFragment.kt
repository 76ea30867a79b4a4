/*
 * Builds a bottom-anchored share dialog that offers outward share targets in a top row and in-app
 * actions in a bottom row, for a chat message, an image file, a QR scan result or an article link.
 * Each newInstance factory packs its inputs into the argument Bundle. onViewCreated then runs
 * initData, which copies those arguments into fields, and initView, which sizes the window and
 * fills both rows from those fields. A tap on either row goes through doClick, which looks at the
 * item's type code, runs the matching action and then dismisses the dialog. All actions read the
 * same fields, and a non-empty image path takes precedence over any message attachment.
 */
package com.ixtavan.tata.common.share

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.R
import com.ixtavan.tata.common.databinding.ShareBottomSheetDialogBinding
import com.ixtavan.tata.common.provider.IMessageHelperProvider
import com.ixtavan.tata.common.utils.ForwardMessageUtil
import com.ixtavan.tata.common.utils.ScanCodeHelper
import com.ixtavan.tata.common.utils.SkipUtils
import com.ixtavan.tata.common.utils.StringUtils
import com.ixtavan.tata.common.utils.SystemSettingHelper
import com.ixtavan.tata.common.utils.WebBrowserHelper
import com.ixtavan.tata.common.utils.WecomShareUtil
import com.ixtavan.tata.common.view.AllowingStateLossDialogFragment
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.utils.Blog
import com.bytedance.applog.tracker.Tracker
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.attachment.VideoAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import java.io.File
import kotlin.jvm.JvmStatic
import org.json.JSONObject

class ShareDialogFragment : AllowingStateLossDialogFragment() {
    private var _binding: ShareBottomSheetDialogBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView or after onDestroyView, so only
     * touch it while the view exists.
     */
    private val binding get() = _binding!!
    /**
     * Resolved through ARouter once, when the fragment is constructed; a null or non-matching
     * route result makes the cast throw right away instead of at first use.
     */
    private val messageHelper = ARouter.getInstance()
        .build("/message/message_helper")
        .navigation() as IMessageHelperProvider

    /**
     * The message being shared. It picks the video or file branch in the share actions, and when
     * non-null it adds the transfer item to the message bottom row.
     */
    private var imMessage: IMMessage? = null

    /** 初始化数据 base for 转发消息 */
    private var forwardMessage: IMMessage? = null

    /**
     * When non-empty, this is used before any message attachment in every share and save branch,
     * and it enables the text-picker item.
     */
    private var targetImagePath: String = ""

    /** 初始化数据 base for 扫一扫 */
    private var qrCodeResult: String = ""

    /** 查看上下文 */
    private var viewContextSessionId: String = ""
    /**
     * -1 means not supplied; the view-context item appears only when both ids are non-empty and
     * neither this nor the session time is -1.
     */
    private var viewContextSessionType: Int = -1
    private var viewContextMessageId: String = ""
    private var viewContextSessionTime: Long = -1

    /** 分享url链接内容 */
    private var articleUrl: String = ""

    /** 分享url链接所属文章的原文 */
    private var articleBodyText: String = ""

    /** 分享url链接所属文章的标题 */
    private var articleTitle: String = ""

    /** 分享url链接所属文章的首图 */
    private var articleFirstImage: String = ""

    /**
     * The style is set in onCreate so it is in place before the dialog is created from it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_bottom_style)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding reference so the destroyed view hierarchy is not kept alive by the
        // fragment; the binding getter throws after this point.
        _binding = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the dialog attaches the returned root itself.
        _binding = ShareBottomSheetDialogBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Blog.d(TAG, "onViewCreated")
        // initData must come first, because the list builders and the bottom-row choice in
        // initView read the fields it fills.
        initData()
        initView()
    }

    private fun initData() {
        // as? gives null when the key is absent or holds a different type, so a missing message
        // just leaves the message-based branches off.
        imMessage = arguments?.getSerializable(KEY_MESSAGE) as? IMMessage
        forwardMessage = arguments?.getSerializable(KEY_FORWARD_MESSAGE) as? IMMessage
        qrCodeResult = arguments?.getString(KEY_QR_CODE_RESULT) ?: ""
        targetImagePath = arguments?.getString(KEY_TARGET_IMAGE_PATH) ?: ""
        viewContextSessionId = arguments?.getString(KEY_VIEW_CONTEXT_SESSION_ID) ?: ""
        viewContextSessionType = arguments?.getInt(KEY_VIEW_CONTEXT_SESSION_TYPE)
            ?: -1
        viewContextMessageId = arguments?.getString(KEY_VIEW_CONTEXT_MESSAGE_ID) ?: ""
        viewContextSessionTime = arguments?.getLong(KEY_VIEW_CONTEXT_SESSION_TIME) ?: -1L
        articleUrl = arguments?.getString(KEY_ARTICLE_URL) ?: ""
        articleBodyText = arguments?.getString(KEY_ARTICLE_BODY_TEXT) ?: ""
        articleTitle = arguments?.getString(KEY_ARTICLE_TITLE) ?: ""
        articleFirstImage = arguments?.getString(KEY_ARTICLE_FIRST_IMAGE) ?: ""
        Blog.d(
            TAG,
            "initData." +
                    "qrCodeResult:$qrCodeResult " +
                    "targetImagePath:$targetImagePath " +
                    "sessionId:$viewContextSessionId " +
                    "sessionType:$viewContextSessionType " +
                    "messageId:$viewContextMessageId " +
                    "sessionTime:$viewContextSessionTime"
        )
        Blog.d(
            TAG,
            "initData." +
                    "articleUrl:$articleUrl " +
                    "articleTitle:$articleTitle " +
                    "articleFirstImage:$articleFirstImage " +
                    "articleBodyText:$articleBodyText"
        )
    }

    private fun initView() {
        val dm = resources.displayMetrics
        val params = dialog?.window?.attributes
        // Uses the shorter screen side as the width, so the sheet keeps its portrait width when
        // rotated; for example a 1080x2340 screen gives 1080 in both portrait and landscape.
        params?.width =
            if (dm.widthPixels < dm.heightPixels) dm.widthPixels else dm.heightPixels// horizontal displays dm.widthPixels is the longest side
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        params?.dimAmount = 0.2f
        // The changed attributes are written back to the window, since setting fields on the copy
        // alone does not resize it.
        dialog?.window?.attributes = params

        binding.shareTopRecyclerView.layoutManager =
            LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        val shareTopAdapter = ShareTopAdapter()
        // The listener passes the adapter's own list, so the clicked position is resolved against
        // the same items that are shown.
        shareTopAdapter.setOnItemClickListener { _, position ->
            doClick(shareTopAdapter.data, position)
        }
        binding.shareTopRecyclerView.adapter = shareTopAdapter
        shareTopAdapter.addData(getShareTopList())

        // A non-empty article URL switches the bottom row to link actions (transfer, open in
        // browser, copy link) instead of message and image actions.
        val data = if (TextUtils.isEmpty(articleUrl)) {
            getShareBottomList()
        } else {
            getShareBottomListForUrlLink()
        }
        // An empty list hides the bottom row rather than leaving a blank strip.
        if (data.size > 0) {
            binding.shareBottomRecyclerView.layoutManager =
                LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
            val shareBottomAdapter = ShareTopAdapter()
            shareBottomAdapter.setOnItemClickListener { _, position ->
                doClick(shareBottomAdapter.data, position)
            }
            binding.shareBottomRecyclerView.adapter = shareBottomAdapter
            shareBottomAdapter.addData(data)
        } else {
            binding.shareBottomRecyclerView.visibility = View.GONE
        }

        binding.shareCancel.setOnClickListener {
            // The click is reported to Tracker before the dialog is dismissed.
            Tracker.onClick(it)
            dismissAllowingStateLoss()
        }
    }

    /**
     * Returns true when there is no message, or when the message is neither a picture nor a video
     * according to isPicture and isVideo.
     */
    private fun checkParamsNeedConcept(): Boolean {
        val message = imMessage
        return message == null || !isPicture(message) && !isVideo(message)
    }

    /**
     * Dispatches on the tapped item's type code. Every tap, including an unmatched code or an
     * action that finds nothing to do, ends in dismissAllowingStateLoss after the action has run.
     */
    private fun doClick(data: ArrayList<ShareItem>, position: Int) {
        when (data[position].type) {
            SHARE_TOP_TYPE_WECHAT_FRIEND -> {
                shareToWechatFriend()
            }

            SHARE_TOP_TYPE_WECHAT_MOMENTS -> {
                shareToWechatMoments()
            }

            SHARE_TOP_TYPE_WECHAT_WECOM -> {
                shareToWecom()
            }

            SHARE_TOP_TYPE_SYSTEM -> {
                useSystemShare()
            }

            SHARE_BOTTOM_TYPE_TRANSFER -> {
                transfer()
            }
            SHARE_BOTTOM_TYPE_TRANSFER_TO_MONETS -> {
                // Link actions do nothing when articleUrl is empty or the fragment has no
                // activity.
                if (!TextUtils.isEmpty(articleUrl)) {
                    activity?.let {
                        WebBrowserHelper.transferToLingXiMoments(
                            it,
                            "",
                            articleUrl,
                            null
                        )
                    }
                }
            }
            SHARE_BOTTOM_TYPE_TOP_OPEN_BY_BROWSER -> {
                if (!TextUtils.isEmpty(articleUrl)) {
                    activity?.let {
                        WebBrowserHelper.openByBrowser(
                            it,
                            articleUrl,
                        )
                    }
                }
            }
            SHARE_BOTTOM_TYPE_TOP_COPY_LINK -> {
                if (!TextUtils.isEmpty(articleUrl)) {
                    activity?.let { WebBrowserHelper.ClipLink(it, articleUrl) }
                }
            }
            SHARE_BOTTOM_TYPE_SAVE -> {
                save()
            }

            SHARE_BOTTOM_TYPE_SCAN_QR_CODE -> {
                scanCode()
            }

            SHARE_BOTTOM_TYPE_TEXT_PICKER -> {
                clickTextPicker()
            }

            SHARE_BOTTOM_TYPE_VIEW_CONTEXT -> {
                // requireActivity throws if the fragment is already detached when this item is
                // tapped.
                messageHelper.viewContextualInformation(
                    requireActivity(),
                    viewContextSessionId,
                    viewContextSessionType,
                    viewContextMessageId,
                    viewContextSessionTime
                )
            }
        }
        dismissAllowingStateLoss()
    }

    /**
     * Tries the sources in a fixed order: image path, then video message, then file message, then
     * article URL, and does nothing if none apply. For example, with both an image path and a
     * video message, only the image is sent.
     */
    private fun shareToWechatFriend() {
        if (!TextUtils.isEmpty(targetImagePath)) {
            ShareUtils.getInstance().shareImageToFriends(File(targetImagePath))
        } else if (isVideo(imMessage)) {
            // isVideo has already confirmed a non-null message of video type through messageHelper
            // before the attachment is cast.
            val attachment = imMessage?.attachment as VideoAttachment
            ShareUtils.getInstance().shareVideoToFriends(
                attachment.url,
                attachment.thumbUrl
            )
        } else if (isFile(imMessage)) {
            val attachment = imMessage?.attachment as FileAttachment
            // File messages reuse the video share call, passing the file's URL and
            // VIDEO_URL_DEFAULT as the second argument.
            ShareUtils.getInstance().shareVideoToFriends(
                attachment.url,
                VIDEO_URL_DEFAULT
            )
        } else if (!TextUtils.isEmpty(articleUrl)) {
            activity?.let {
                WebBrowserHelper.shareToWeChat(
                    it,
                    SendMessageToWX.Req.WXSceneSession,
                    "",
                    articleTitle,
                    articleUrl
                )
            }
        }
    }

    private fun shareToWechatMoments() {
        if (!TextUtils.isEmpty(targetImagePath)) {
            ShareUtils.getInstance().shareImageToMoments(File(targetImagePath))
        } else if (isVideo(imMessage)) {
            val attachment = imMessage?.attachment as VideoAttachment
            ShareUtils.getInstance().shareVideoToMoments(
                attachment.url,
                attachment.thumbUrl
            )
        } else if (isFile(imMessage)) {
            val attachment = imMessage?.attachment as FileAttachment
            ShareUtils.getInstance().shareVideoToMoments(
                attachment.url,
                VIDEO_URL_DEFAULT
            )
        } else if (!TextUtils.isEmpty(articleUrl)) {
            activity?.let {
                WebBrowserHelper.shareToWeChat(
                    it,
                    SendMessageToWX.Req.WXSceneTimeline,
                    "",
                    articleTitle,
                    articleUrl
                )
            }
        }
    }

    /**
     * Uses the same precedence as the WeChat paths: image path, video, file, then article URL.
     */
    private fun shareToWecom() {
        if (!TextUtils.isEmpty(targetImagePath)) {
            ShareUtils.getInstance().shareImageToWecom(File(targetImagePath))
        } else if (isVideo(imMessage)) {
            val attachment = imMessage?.attachment as VideoAttachment
            ShareUtils.getInstance().shareVideoToWecom(attachment.url, attachment.thumbUrl)
        } else if (isFile(imMessage)) {
            val attachment = imMessage?.attachment as FileAttachment
            ShareUtils.getInstance().shareVideoToWecom(attachment.url, VIDEO_URL_DEFAULT)
        } else if (!TextUtils.isEmpty(articleUrl)) {
            activity?.let {
                WebBrowserHelper.shareToWecom(
                    it,
                    "",
                    articleTitle,
                    articleUrl
                )
            }
        }
    }

    private fun useSystemShare() {
        // When the fragment has no activity, the whole chain is skipped; otherwise an article URL
        // is shared through the system sheet as plain text.
        activity?.let {
            if (!TextUtils.isEmpty(targetImagePath)) {
                ShareUtils.getInstance().shareImageBySystemShare(
                    it,
                    File(targetImagePath),
                )
            } else if (isVideo(imMessage)) {
                val attachment = imMessage?.attachment as VideoAttachment
                ShareUtils.getInstance().shareVideoBySystemShare(it, attachment.url)
            } else if (isFile(imMessage)) {
                val attachment = imMessage?.attachment as FileAttachment
                ShareUtils.getInstance().shareVideoBySystemShare(it, attachment.url)
            } else if (!TextUtils.isEmpty(articleUrl)) {
                SystemSettingHelper.getInstance().shareTextBySystemShare(it, articleUrl)
            }
        }
    }

    private fun transfer() {
        // forwardMessage is preferred over imMessage, so a dialog built with both forwards
        // forwardMessage.
        val im = forwardMessage ?: imMessage
        if (im != null) {
            val fragmentActivity = requireActivity()
            ForwardMessageUtil.forwardMsg(fragmentActivity, im)
        } else if (!TextUtils.isEmpty(articleUrl)) {
            activity?.let {
                // Article links that StringUtils.isAINote accepts are forwarded with title, body,
                // first image and URL; any other link is turned into a link message built from
                // body text, title and URL.
                if (StringUtils.isAINote(articleUrl)) {
                    WebBrowserHelper.forwardAINoteMessage(it, articleTitle, articleBodyText, articleFirstImage, articleUrl)
                } else {
                    ForwardMessageUtil.convertToLinkMsgAndForward(
                        it,
                        articleBodyText,
                        articleTitle,
                        articleUrl,
                    )
                }
            }
        }
    }

    /**
     * An image path leads to the picture save; otherwise a video or file message leads to the
     * video save; anything else does nothing.
     */
    private fun save() {
        if (!TextUtils.isEmpty(targetImagePath)) {
            requestPermissionsAndSavePicture()
        } else if (isVideo(imMessage) || isFile(imMessage)) {
            requestPermissionsAndSaveVideo()
        }
    }

    private fun scanCode() {
        // Acts only when the host is a BaseActivity and a scan result was supplied; the result
        // string is handed to ScanCodeHelper as is.
        if (activity is BaseActivity && !TextUtils.isEmpty(qrCodeResult)) {
            ScanCodeHelper.getInstance().handler(activity as BaseActivity, qrCodeResult, false)
        }
    }

    private fun clickTextPicker() {
        activity?.run {
            // With no image path, the tap only logs an error; with one, permission handling and
            // navigation are left to SkipUtils with the path.
            if (TextUtils.isEmpty(targetImagePath)) {
                Blog.e(TAG, "SHARE_BOTTOM_TYPE_TEXT_PICKER.targetImagePath is empty.")
            } else {
                SkipUtils.getInstance().requestPermissionsAndSkip(this, targetImagePath)
            }
        }
    }

    private fun isPicture(imMessage: IMMessage?): Boolean {
        // A message counts as a picture when messageHelper classes it as an image, a
        // picture-with-text or a collected emoticon message; null is never a picture.
        return imMessage != null && (messageHelper.isImageMessage(imMessage) || messageHelper.isPictureWithTextMessage(imMessage) || messageHelper.isCollectEmoticonMessage(imMessage))
    }

    private fun isVideo(imMessage: IMMessage?): Boolean {
        return imMessage != null && messageHelper.isVideoMessage(imMessage)
    }

    private fun isFile(imMessage: IMMessage?): Boolean {
        return imMessage != null && messageHelper.isFileMessage(imMessage)
    }

    private fun requestPermissionsAndSavePicture() {
        // Only the activity is passed; the picture to save is not given to messageHelper here.
        activity?.let { messageHelper.requestPermissionsAndSavePicture(it) }
    }

    private fun requestPermissionsAndSaveVideo() {
        // Needs both an attached activity and a message, although only the activity is handed to
        // messageHelper.
        if (activity != null && imMessage != null) {
            messageHelper.requestPermissionsAndSaveVideo(requireActivity())
        }
    }

    /**
     * Produces three or four items in order: WeChat friend, WeChat moments, WeCom (only when
     * showShareToWecom returns true) and system share.
     */
    private fun getShareTopList(): ArrayList<ShareItem> {
        val data = ArrayList<ShareItem>()
        val wechat_friend = ShareItem(
            R.drawable.common_icon_browser_share_to_we_chat,
            resources.getString(R.string.common_web_browser_bottom_item_share_to_we_chat),
            SHARE_TOP_TYPE_WECHAT_FRIEND
        )
        val wechat_moments = ShareItem(
            R.drawable.common_icon_browser_share_to_moments,
            resources.getString(R.string.common_web_browser_bottom_item_share_to_moments),
            SHARE_TOP_TYPE_WECHAT_MOMENTS
        )
        val wecom_moments = ShareItem(
            R.drawable.common_icon_browser_share_to_wecom,
            resources.getString(R.string.common_web_browser_bottom_item_share_to_wecom),
            SHARE_TOP_TYPE_WECHAT_WECOM
        )
        val system = ShareItem(
            R.drawable.common_icon_browser_system_share,
            resources.getString(R.string.common_web_browser_bottom_item_system_share),
            SHARE_TOP_TYPE_SYSTEM
        )
        data.add(wechat_friend)
        data.add(wechat_moments)
        if (WecomShareUtil.getInstance().showShareToWecom()) {
            data.add(wecom_moments)
        }
        data.add(system)
        return data
    }

    /**
     * Link row order: transfer, then the moments-transfer item only when WecomShareUtil's company
     * check returns true, then open in browser and copy link, so it always has at least three
     * items.
     */
    private fun getShareBottomListForUrlLink(): ArrayList<ShareItem> {
        val data = ArrayList<ShareItem>()
        val transfer = ShareItem(
            R.drawable.common_icon_browser_transfer,
            resources.getString(R.string.common_web_browser_bottom_item_transfer),
            SHARE_BOTTOM_TYPE_TRANSFER
        )
        data.add(transfer)
        if (WecomShareUtil.getInstance().isMyCompanyGaoTu()) {
            val transferToMonents = ShareItem(
                R.drawable.common_icon_browser_transfer_to_moments,
                resources.getString(R.string.common_icon_browser_transfer_to_moments),
                SHARE_BOTTOM_TYPE_TRANSFER_TO_MONETS
            )
            data.add(transferToMonents)
        }
        val openByBrowser = ShareItem(
            R.drawable.common_icon_browser_open_by_browser,
            resources.getString(R.string.common_web_browser_bottom_item_browser_open),
            SHARE_BOTTOM_TYPE_TOP_OPEN_BY_BROWSER
        )
        data.add(openByBrowser)
        val copyLink = ShareItem(
            R.drawable.common_icon_browser_copy_link,
            resources.getString(R.string.common_web_browser_bottom_item_copy_link),
            SHARE_BOTTOM_TYPE_TOP_COPY_LINK
        )
        data.add(copyLink)
        return data
    }

    /**
     * Message and image row: transfer only when imMessage is set (forwardMessage alone does not
     * add it), then save always, QR scan when a result exists, text picker when an image path
     * exists, and view context only when both ids are non-empty and the type and time are not -1.
     */
    private fun getShareBottomList(): ArrayList<ShareItem> {
        val data = ArrayList<ShareItem>()

        /** start for 转发按钮 */
        imMessage?.let {
            val transfer = ShareItem(
                R.drawable.common_icon_browser_transfer,
                resources.getString(R.string.common_web_browser_bottom_item_transfer),
                SHARE_BOTTOM_TYPE_TRANSFER
            )
            data.add(transfer)
        }
        /** end */

        /** start for 保存按钮 */
        val save = ShareItem(
            R.drawable.share_save,
            resources.getString(R.string.share_save),
            SHARE_BOTTOM_TYPE_SAVE
        )
        // Save is added even when there is no image or media to save; in that case save() does
        // nothing.
        data.add(save)
        /** end */

        /** start for 扫一扫按钮 */
        if (!TextUtils.isEmpty(qrCodeResult)) {
            val qrCode = ShareItem(
                R.drawable.share_qr_code,
                resources.getString(R.string.share_qr_code),
                SHARE_BOTTOM_TYPE_SCAN_QR_CODE
            )
            data.add(qrCode)
        }
        /** end */

        /** start for 文字提取按钮 */
        if (!TextUtils.isEmpty(targetImagePath)) {
            val textPicker = ShareItem(
                R.drawable.share_text_picker,
                resources.getString(R.string.share_text_picker),
                SHARE_BOTTOM_TYPE_TEXT_PICKER
            )
            data.add(textPicker)
        }
        /** end */

        /** start for 查看上下文按钮 */
        if (!TextUtils.isEmpty(viewContextSessionId) &&
            !TextUtils.isEmpty(viewContextMessageId) &&
            viewContextSessionType != -1 &&
            viewContextSessionTime != -1L
        ) {
            val viewContext = ShareItem(
                R.drawable.share_context,
                resources.getString(R.string.share_context),
                SHARE_BOTTOM_TYPE_VIEW_CONTEXT
            )
            data.add(viewContext)
        }
        /** end */
        return data
    }

    /**
     * Builds a JSON string with a title, a picUrl and a summary. An empty title falls back to a
     * string resource and an empty picUrl falls back to a fixed default. The summary is cut to 50
     * characters before newlines are removed, so a 60-character summary with two newlines in its
     * first 50 yields 48 characters. Any exception is logged and gives an empty string.
     */
    private fun createJsonStr(title: String, picUrl: String, summary: String): String {
        return try {
            val json = JSONObject()
            json.put("title", title.ifEmpty { resources.getString(R.string.common_ainote_title_default) })
            json.put("picUrl", picUrl.ifEmpty { "https://img.example/default_cover.png" })
            json.put("summary", summary.take(50).replace("\n", ""))
            json.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "createJsonStr.error:${e.message}")
            ""
        }
    }

    companion object {
        const val TAG = "ShareDialogFragment"

        /**
         * These four keys are public; the remaining keys are private and are only filled through
         * the newInstance overloads.
         */
        const val KEY_MESSAGE = "KEY_MESSAGE"
        const val KEY_FORWARD_MESSAGE = "KEY_FORWARD_MESSAGE"
        const val KEY_QR_CODE_RESULT = "KEY_QR_CODE_RESULT"
        const val KEY_TARGET_IMAGE_PATH = "KEY_TARGET_IMAGE_PATH"
        private const val KEY_VIEW_CONTEXT_SESSION_ID = "KEY_VIEW_CONTEXT_SESSION_ID"
        private const val KEY_VIEW_CONTEXT_SESSION_TYPE = "KEY_VIEW_CONTEXT_SESSION_TYPE"
        private const val KEY_VIEW_CONTEXT_MESSAGE_ID = "KEY_VIEW_CONTEXT_MESSAGE_ID"
        private const val KEY_VIEW_CONTEXT_SESSION_TIME = "KEY_VIEW_CONTEXT_SESSION_TIME"
        private const val KEY_ARTICLE_URL = "KEY_ARTICLE_URL"
        private const val KEY_ARTICLE_BODY_TEXT = "KEY_ARTICLE_BODY_TEXT"
        private const val KEY_ARTICLE_TITLE = "KEY_ARTICLE_TITLE"
        private const val KEY_ARTICLE_FIRST_IMAGE = "KEY_ARTICLE_FIRST_IMAGE"
        private const val VIDEO_URL_DEFAULT = ""

        /** 分享条目类型 */
        private const val SHARE_TOP_TYPE_WECHAT_FRIEND = 1
        private const val SHARE_TOP_TYPE_WECHAT_MOMENTS = 2
        private const val SHARE_TOP_TYPE_WECHAT_WECOM = 3
        private const val SHARE_TOP_TYPE_SYSTEM = 4
        /**
         * Top-row codes are 1 to 4 and bottom-row codes start at 100; doClick matches on the value
         * alone, so every code must stay distinct.
         */
        private const val SHARE_BOTTOM_TYPE_TRANSFER = 100
        private const val SHARE_BOTTOM_TYPE_SAVE = 101
        private const val SHARE_BOTTOM_TYPE_SCAN_QR_CODE = 102
        private const val SHARE_BOTTOM_TYPE_VIEW_CONTEXT = 103
        private const val SHARE_BOTTOM_TYPE_TEXT_PICKER = 104
        private const val SHARE_BOTTOM_TYPE_TRANSFER_TO_MONETS = 105
        private const val SHARE_BOTTOM_TYPE_TOP_OPEN_BY_BROWSER = 106
        private const val SHARE_BOTTOM_TYPE_TOP_COPY_LINK = 107

        /**
         * Message-only variant; the top row and a bottom row with transfer and save are shown for
         * it.
         */
        @JvmStatic
        fun newInstance(imMessage: IMMessage?): ShareDialogFragment {
            val fragment = ShareDialogFragment()
            val args = Bundle()
            args.putSerializable(KEY_MESSAGE, imMessage)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(imMessage: IMMessage?, forwardMessage: IMMessage?): ShareDialogFragment {
            val fragment = ShareDialogFragment()
            val args = Bundle()
            args.putSerializable(KEY_MESSAGE, imMessage)
            args.putSerializable(KEY_FORWARD_MESSAGE, forwardMessage)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(
            imMessage: IMMessage?, targetImagePath: String?, showQrcodeResult: String
        ): ShareDialogFragment {
            val fragment = ShareDialogFragment()
            val args = Bundle()
            args.putSerializable(KEY_MESSAGE, imMessage)
            args.putString(KEY_TARGET_IMAGE_PATH, targetImagePath)
            args.putSerializable(KEY_QR_CODE_RESULT, showQrcodeResult)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(
            imMessage: IMMessage?,
            targetImagePath: String?,
            showQrcodeResult: String?,
            viewContextSessionId: String?,
            viewContextSessionType: Int,
            viewContextMessageId: String?,
            viewContextSessionTime: Long
        ): ShareDialogFragment {
            val fragment = ShareDialogFragment()
            val args = Bundle()
            args.putSerializable(KEY_MESSAGE, imMessage)
            args.putString(KEY_TARGET_IMAGE_PATH, targetImagePath)
            args.putString(KEY_QR_CODE_RESULT, showQrcodeResult)
            args.putString(KEY_VIEW_CONTEXT_SESSION_ID, viewContextSessionId)
            args.putInt(KEY_VIEW_CONTEXT_SESSION_TYPE, viewContextSessionType)
            args.putString(KEY_VIEW_CONTEXT_MESSAGE_ID, viewContextMessageId)
            args.putLong(KEY_VIEW_CONTEXT_SESSION_TIME, viewContextSessionTime)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(
            imMessage: IMMessage?,
            viewContextSessionId: String?,
            viewContextSessionType: Int,
            viewContextMessageId: String?,
            viewContextSessionTime: Long
        ): ShareDialogFragment {
            val fragment = ShareDialogFragment()
            val args = Bundle()
            args.putSerializable(KEY_MESSAGE, imMessage)
            args.putString(KEY_VIEW_CONTEXT_SESSION_ID, viewContextSessionId)
            args.putInt(KEY_VIEW_CONTEXT_SESSION_TYPE, viewContextSessionType)
            args.putString(KEY_VIEW_CONTEXT_MESSAGE_ID, viewContextMessageId)
            args.putLong(KEY_VIEW_CONTEXT_SESSION_TIME, viewContextSessionTime)
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(
            articleUrl: String,
            bodyText: String? = "",
            articleTitle: String? = "",
            articleFirstImage: String? = ""
        ): ShareDialogFragment {
            val fragment = ShareDialogFragment()
            val args = Bundle()
            args.putString(KEY_ARTICLE_URL, articleUrl)
            args.putString(KEY_ARTICLE_BODY_TEXT, bodyText)
            args.putString(KEY_ARTICLE_TITLE, articleTitle)
            args.putString(KEY_ARTICLE_FIRST_IMAGE, articleFirstImage)
            fragment.arguments = args
            return fragment
        }
    }
}
