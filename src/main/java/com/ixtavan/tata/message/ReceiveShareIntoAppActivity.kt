/*
 * Receives content shared from other apps with ACTION_SEND or ACTION_SEND_MULTIPLE, turns each
 * item into an IM message and shows a preview before forwarding. parseIntent sends plain text to
 * handleShareText. Streams go to handleShareFile once the storage permission is granted. Links are
 * resolved asynchronously into a link card, and images are compressed by a task before their
 * message is built. Every handler appends to the shared sendMsgList, which the send button passes
 * to the conversation selector route. The activity finishes on bad input, when permission is
 * denied, and in onStop.
 */
package com.ixtavan.tata.message

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.tata.common.data.vo.GetUrlDetailResult
import com.ixtavan.tata.common.data.vo.GetUrlDetailType
import com.ixtavan.tata.common.utils.PermissionsHelper
import com.ixtavan.tata.common.utils.WebBrowserHelper
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.ext.addTo
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ScreenUtil
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.utils.showToast
import com.ixtavan.tata.message.share.SystemShareHelper
import com.netease.nim.demo.session.extension.LinkAttachment
import com.netease.nim.demo.session.extension.ServiceNumMessageBean
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.business.session.helper.SendImageHelper
import com.netease.nim.uikit.common.util.media.BitmapDecoder
import com.netease.nim.uikit.common.util.media.ImageUtil
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.bumptech.glide.Glide

import java.io.File

open class ReceiveShareIntoAppActivity : BaseActivity() {

    /**
     * Collects the messages built from the shared content. The text, link, file, video and image
     * handlers fill it, and it is read only when the send button is tapped, so it may still be
     * growing while a link preview or image compression is pending.
     */
    private val sendMsgList = ArrayList<IMMessage>()

    interface RequestPermissionCallBack {
        fun success()
    }

    override fun getLayout(): Int {
        return R.layout.activity_receive_share_into_app
    }

    override fun getLeftView(context: Context): View {
        return TitleBarHelper.createBackView(this)
    }

    override fun getMiddleView(context: Context): View {
        return TitleBarHelper.createMiddleView(getString(R.string.app_name_official), this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The listener is wired before parsing, so tapping before pending work completes navigates
        // with whatever has been queued so far.
        findViewById<View>(R.id.shareSend).setOnClickListener { startSelectConversation(sendMsgList) }
        // A null intent, or a parseIntent result of false, falls through to the error toast and
        // finish.
        intent?.let {
            if (parseIntent(intent)) return
        }
        showToast(R.string.common_params_error)
        finish()
    }

    /**
     * Returns false only when a stream share carries no EXTRA_STREAM. Otherwise it returns true at
     * once, before any permission answer, because file handling runs later in the permission
     * callback. Any action other than the two send actions also returns true.
     */
    fun parseIntent(intent: Intent): Boolean {
        val action = intent.action
        val type = intent.type
        if (Intent.ACTION_SEND == action) {
            val text = intent.getStringExtra(Intent.EXTRA_TEXT)
            // Text is taken only when the MIME type is exactly text/plain and the extra is
            // present. Any other SEND, including text under another type, is treated as a single
            // file.
            if ("text/plain" == type && text != null) {
                // text
                handleShareText(text)
            } else {
                // file
                val fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM) as Uri? ?: return false

                requestPermission(object : RequestPermissionCallBack {
                    override fun success() {
                        // The intent's MIME type is passed on, so for a single file it overrides
                        // per-Uri detection unless it is null. The item is previewed.
                        handleShareFile(fileUri, type, true)
                    }
                })
            }
        } else if (Intent.ACTION_SEND_MULTIPLE == action) {
            val multiFileUris = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: return false

            requestPermission(object : RequestPermissionCallBack {
                override fun success() {
                    for (fileUri in multiFileUris) {
                        // No type is passed, so each Uri's type is detected separately, and no
                        // per-item preview is drawn.
                        handleShareFile(fileUri, null, false)
                    }
                    showMultiFile()
                }
            })
        }
        return true
    }

    private fun handleShareText(text: String) {
        Blog.d(TAG, "text = $text")
        // A link found in the text replaces the whole text: the queued message becomes a link
        // card, not a text message.
        val link = SystemShareHelper.getInstance().getLinkFromText(text)
        Blog.d(TAG, "link = $link")
        if (link != null) {
            getLinkPreviewData(link)
        } else {
            sendMsgList.add(createTextMessage(text))
            showTextShare(text)
        }
    }

    /**
     * 获取链接信息，创建消息
     */
    private fun getLinkPreviewData(link: String) {
        // On failure, a default result built from the bare link is used instead, so a found link
        // still produces one message. Results are delivered on the main thread for the view
        // updates.
        val disposable = WebBrowserHelper.getUrlDetail(link, GetUrlDetailType.Message)
                .ioToMain()
                .subscribe({ result ->
                    showLinkViewAndCreateMsg(result)
                }, { e ->
                    e.printStackTrace()
                    Blog.e(TAG, "getUrlDetail error: " + e.message)
                    showLinkViewAndCreateMsg(WebBrowserHelper.createDefaultUrlDetailResult(link))
                })
        disposable.addTo(mDisposable)
    }

    private fun showLinkViewAndCreateMsg(result: GetUrlDetailResult) {
        Blog.d(TAG, "showLinkViewAndCreateMsg result = $result")
        sendMsgList.add(createLinkMessage(result))
        showLinkShare(result)
    }

    /**
     * 1.获取到文件信息，展示到 UI
     * 2.获取到文件信息，构建消息加入 sendMsgList
     */
    private fun handleShareFile(uri: Uri, optionType: String?, isShow: Boolean) {
        val fileType = optionType ?: SystemShareHelper.getInstance().getFileType(uri)
        Blog.d(TAG, "handleShareFile: fileType = $fileType")
        // Matching is by prefix, so video/mp4 takes the video branch and image/png takes the image
        // branch. Everything else, including an unrecognised type, is treated as a plain file.
        if (fileType.startsWith("video")) {
            // 如果是视频的形式，显示视频内容
            val videoInfo = SystemShareHelper.getInstance().getVideoInfo(uri)
            Blog.d(TAG, "videoInfo = $videoInfo")
            if (videoInfo != null) {
                val videoFile = File(videoInfo.path)
                // Content that cannot be resolved to an existing local file is skipped silently
                // and adds no message.
                if (videoFile.exists()) {
                    sendMsgList.add(createVideoMessage(videoFile, videoInfo.path, videoInfo.duration, videoInfo.width, videoInfo.height))
                    if (isShow) {
                        showVideoShare(videoInfo.path, videoFile.name, videoInfo.duration, videoInfo.firstFrame)
                    }
                }
            }
        } else if (fileType.startsWith("image")) {
            // 如果是图片的形式，显示图片内容
            val imagePath = SystemShareHelper.getInstance().getImagePath(uri)
            Blog.d(TAG, "imagePath = $imagePath")
            if (imagePath != null) {
                val imageFile = File(imagePath)
                if (imageFile.exists()) {
                    // Unlike the other branches, the image message is not added here but in the
                    // compression callback, so it is queued only when that task reports its
                    // result.
                    convertImageAndShow(imagePath, isShow)
                }
            }
        } else {
            // 如果是其他形式，显示文件名称
            val filePath = SystemShareHelper.getInstance().getFilePath(uri)
            Blog.d(TAG, "filePath = $filePath")
            if (filePath != null) {
                val file = File(filePath)
                if (file.exists()) {
                    sendMsgList.add(createFileMessage(file))
                    if (isShow) {
                        showFileShare(file.name)
                    }
                }
            }
        }
    }

    /**
     * 压缩图片处理，返回本地图片地址
     */
    private fun convertImageAndShow(imagePath: String, isShow: Boolean) {
        val task: SendImageHelper.SendImageTask = SendImageHelper.SendImageTask(this, true, imagePath) { file, _ ->
            if (file != null && file.exists()) {
                sendMsgList.add(createImageMessage(file, file.absolutePath))
                // 展示图片
                if (isShow && !isFinishing && !isDestroyed) {
                    showPicShare(file.absolutePath)
                }
            }
        }
        task.execute()
    }

    private fun createTextMessage(text: String): IMMessage {
        // Every builder here uses account "0" with P2P. The list is then handed to the
        // conversation selector route.
        return MessageBuilder.createTextMessage("0", SessionTypeEnum.P2P, text)
    }

    private fun createImageMessage(imageFile: File, path: String): IMMessage {
        val message = MessageBuilder.createImageMessage("0", SessionTypeEnum.P2P, imageFile, imageFile.name)
        // Stores the local file path in the message extension alongside the attachment.
        MessageHelper.saveLocalPathToExtension(message, path)
        return message
    }

    private fun createVideoMessage(videoFile: File, path: String, duration: Long, width: Int, height: Int): IMMessage {
        val message = MessageBuilder.createVideoMessage("0", SessionTypeEnum.P2P, videoFile, duration, width, height, videoFile.name)
        MessageHelper.saveLocalPathToExtension(message, path)
        return message
    }

    private fun createFileMessage(file: File): IMMessage {
        val message = MessageBuilder.createFileMessage("0", SessionTypeEnum.P2P, file, file.name)
        MessageHelper.saveLocalPathToExtension(message, file.absolutePath)
        return message
    }

    private fun createLinkMessage(info: GetUrlDetailResult): IMMessage {
        // Maps the preview's icon, title, summary and url into the bean that the LinkAttachment
        // wraps.
        val bean = ServiceNumMessageBean.PicturesMessageBean(
                "",
                info.urlIcon,
                info.urlTitle,
                info.urlSummary,
                null,
                info.url
        )
        val attach = LinkAttachment(bean)
        return MessageBuilder.createCustomMessage("0", SessionTypeEnum.P2P, attach)
    }

    /**
     * 打开联系人转发界面，做消息的转发
     * */
    private fun startSelectConversation(sendMsgList: ArrayList<IMMessage>) {
        // Covers the case where nothing usable was queued or image compression has not reported
        // yet.
        if (sendMsgList.isEmpty()) {
            ToastUtils.showFailImageToast("数据异常，请重试")
            return
        }
        ARouter.getInstance().build("/contact/select/conversation")
                .withSerializable("selectMessageList", sendMsgList)
                .withBoolean("isMergeForward", false)
                .withBoolean("isSingleForward", sendMsgList.size == 1)
                .withInt("request_type", 1)
                .navigation(this)
    }

    override fun onStop() {
        // Because it finishes on stop, leaving this screen by any route ends the activity,
        // including opening the selector or switching apps.
        super.onStop()
        finish()
    }

    private fun setThumbImageViewSize(originW: Int, originH: Int, imageView: ImageView) {
        // The size limits come from the screen's shorter side in dp. For example, a 360dp side
        // gives 259 and 129 (0.72 and 0.36, truncated). The thumbnail size is computed in dp and
        // converted back to pixels.
        val displaySize = ImageUtil.getThumbnailDisplaySize(originW, originH, (ScreenUtil.px2dip(ScreenUtil.screenMin) * 0.72).toInt(), (ScreenUtil.px2dip(ScreenUtil.screenMin) * 0.36).toInt())
        setLayoutParams(ScreenUtil.dip2px(displaySize.width), ScreenUtil.dip2px(displaySize.height), imageView)
    }

    /**
     * Each view must already have layout params, as inflated views do. The params object is
     * assigned back so that the change is applied.
     */
    protected fun setLayoutParams(width: Int, height: Int, vararg views: View) {
        for (view in views) {
            val maskParams = view.layoutParams
            maskParams.width = width
            maskParams.height = height
            view.layoutParams = maskParams
        }
    }

    private fun requestPermission(callback: RequestPermissionCallBack) {
        // Only WRITE_EXTERNAL_STORAGE is requested. The callback runs only when it is granted;
        // otherwise the activity finishes and shows a toast.
        PermissionsHelper.getInstance().requestPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), { isOk ->
            if (isOk) {
                callback.success()
            } else {
                finish()
                ToastUtils.showToast("权限被禁止，无法获取文件")
            }
        })
    }

    companion object {
        const val TAG = "ReceiveShareIntoApp"
    }

    // The preview: one of the blocks below is shown, filled from what was shared.

    private fun showTextShare(text: String) {
        findViewById<TextView>(R.id.shareText).text = text
        findViewById<View>(R.id.shareText).visibility = View.VISIBLE
    }

    private fun showPicShare(path: String) {
        val imageView = findViewById<ImageView>(R.id.sharePicture)
        // Decodes only the image bounds, not the pixels. Indexes 0 and 1 are passed as the
        // original width and height.
        val bounds = BitmapDecoder.decodeBound(File(path))
        setThumbImageViewSize(bounds[0], bounds[1], imageView)
        Glide.with(this).load(path).into(imageView)
        imageView.visibility = View.VISIBLE
    }

    private fun showLinkShare(info: GetUrlDetailResult) {
        findViewById<TextView>(R.id.shareLinkTitle).text = info.urlTitle
        findViewById<TextView>(R.id.shareLinkSummary).text = info.urlSummary
        Glide.with(this).load(info.urlIcon).into(findViewById(R.id.shareLinkIcon))
        findViewById<View>(R.id.shareLink).visibility = View.VISIBLE
    }

    private fun showVideoShare(thumbPath: String, videoName: String, duration: Long, firstFrame: Bitmap?) {
        val thumb = findViewById<ImageView>(R.id.shareVideoThumb)
        // The extracted first frame is preferred. Without it, Glide loads a thumbnail from the
        // video path.
        if (firstFrame != null) thumb.setImageBitmap(firstFrame) else Glide.with(this).load(thumbPath).into(thumb)
        findViewById<TextView>(R.id.shareVideoName).text = videoName
        findViewById<TextView>(R.id.shareVideoDuration).text = TimeUtil.getVideoDuration(duration)
        findViewById<View>(R.id.shareVideo).visibility = View.VISIBLE
    }

    private fun showFileShare(fileName: String) {
        findViewById<TextView>(R.id.shareFileName).text = fileName
        findViewById<View>(R.id.shareFileName).visibility = View.VISIBLE
    }

    /**
     * Counts the messages queued so far; pictures still being compressed are not among them yet.
     */
    private fun showMultiFile() {
        // The queued count is formatted into the message_share_files string and shown in the
        // file-name view.
        showFileShare(getString(R.string.message_share_files, sendMsgList.size))
    }
}
