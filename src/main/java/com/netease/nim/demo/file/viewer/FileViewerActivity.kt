/*
 * Shows one chat file attachment, downloads it with PRDownloader into a cache directory, and then
 * lets the user open it. Callers go through start, which packs the display name, size, URL, an
 * optional IMMessage and a source type into the intent. onCreate parses those extras, binds views,
 * checks whether a file of that name and size already sits in the download directory, and starts a
 * download once storage permission is granted. A single button cycles through download, stop and
 * open states, and onClick dispatches on its current text. Download callbacks move the button
 * between those states, and images and videos under their size limits get an inline preview that
 * opens a viewer screen.
 */
package com.netease.nim.demo.file.viewer

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.core.widget.TextViewCompat
import com.ixtavan.tata.common.manager.Hubble
import com.ixtavan.tata.common.utils.CacheUtils
import com.ixtavan.tata.common.utils.PermissionsHelper
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.base.TitleBarHelper
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.CrashReport
import com.ixtavan.tata.library.utils.NetworkUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.utils.isFastClick
import com.ixtavan.tata.library.utils.showToast
import com.ixtavan.tata.library.widget.SelectorTextView
import com.ixtavan.tata.library.widget.roundedimageview.RoundedImageView
import com.ixtavan.tata.message.R
import com.bjhl.hubble.sdk.model.EventType
import com.bumptech.glide.Glide
import com.bytedance.applog.tracker.Tracker
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import com.downloader.Status
import com.netease.nim.demo.file.FileIcons
import com.netease.nim.demo.file.MyMimeMap
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.activity.WatchPicForFileActivity
import com.netease.nim.uikit.business.session.activity.WatchVideoForFileActivity
import com.netease.nim.uikit.business.session.helper.MessageHelper
import com.netease.nim.uikit.common.media.picker.util.PickerUtil
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.File
import java.util.Locale

class FileViewerActivity : BaseActivity(), View.OnClickListener {
    private lateinit var fileIcon: RoundedImageView
    private lateinit var fileName: TextView
    private lateinit var coverImageRl: RelativeLayout
    private lateinit var fileInfo: TextView
    private lateinit var fileDownload: SelectorTextView
    private lateinit var fileDownloadClose: ImageView
    private lateinit var fileDownloadRelativeLayout: RelativeLayout
    private lateinit var fileDownloadProgress: ProgressBar
    private lateinit var coverImage: ImageView
    private lateinit var iv_icon_lookOver: ImageView
    private lateinit var iv_icon_play: ImageView
    private lateinit var fileIconSpace: Space

    private lateinit var backImageView: ImageView
    private lateinit var titleView: TextView
    /**
     * Id returned by PRDownloader for the current download; it stays 0 until startDownload runs,
     * and cancel and getStatus calls use whatever value it holds.
     */
    private var downloadId =0
    private var displayName: String = ""
    private var url: String? =null
    private var size: Long = 0
    /**
     * Computed once when the activity is constructed; the file path is always downloadDir followed
     * directly by displayName.
     */
    private val downloadDir = CacheUtils.getDownloadDir(AppConfig.getApplication())
    /**
     * Progress value of the last UI refresh, used to throttle updates; it is reset to 0 on cancel,
     * completion and error so the next download refreshes at once.
     */
    private var lastPercent = 0F//百分比
    private var message: IMMessage? = null  //判断消息是否为转发消息
    private var fromType =-1
    /**
     * Reads the extras written by start; a missing name becomes an empty string and a missing size
     * becomes 0, which then feeds the already-downloaded check and the preview size limits.
     */
    private fun onParseIntent() {
        displayName = toFileName(intent.getStringExtra(DISPLAYNAME) ?: "")
        size = intent.getLongExtra(SIZE, 0L)
        url =intent.getStringExtra(URL)
        fromType =intent.getIntExtra(EXTRA_FROM_TYPE,-1)
        if (intent.hasExtra(MESSAGE)) {
            val messageObj = intent.getSerializableExtra(MESSAGE)
            message = if (messageObj is IMMessage) messageObj else null
        }
        Blog.d(TAG, "onParseIntent: url = $url")
    }

    /**
     * Turns the supplied name into a single path segment so it cannot point outside downloadDir;
     * for example "a/b\c" becomes "a_b_c" and ".." becomes "__".
     */
    private fun toFileName(name: String): String {
        val base = name.replace('/', '_').replace('\\', '_')
        return if (base == "." || base == "..") base.replace('.', '_') else base
    }

    override fun getLayout(): Int = R.layout.activity_file_watcher

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Extras must be parsed before the URL check, and views must be bound before initFileInfo,
        // because all view fields are lateinit.
        onParseIntent()
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showFailImageToast("文件不存在")
            finish()
            return
        }
        initView()
        // initFileInfo writes titleView, which is assigned only in getMiddleView, so it relies on
        // the title bar having been built by then.
        initFileInfo()
        requestPermission()
        initViewClickListener()
    }

    private fun requestPermission() {
        // When the permission is granted, the download starts automatically unless checkDownload
        // finds a matching file. When it is denied, the screen closes.
        PermissionsHelper.getInstance().requestPermission(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), {
            if (it) {
                if (!checkDownload()) {
                    startDownload()
                }
            } else {
                finish()
                showToast(getString(R.string.message_item_file_permission_granted_tips))
            }
        })
    }

    private fun initView() {
        fileDownload =findViewById(R.id.fileDownload)
        fileDownloadRelativeLayout =findViewById(R.id.fileDownloadRelativeLayout)
        fileDownloadClose =findViewById(R.id.fileDownloadClose)
        coverImageRl =findViewById(R.id.coverImageRl)
        fileInfo =findViewById(R.id.fileInfo)
        fileDownloadProgress =findViewById(R.id.fileDownloadProgress)
        fileIcon =findViewById(R.id.fileIcon)
        fileName=findViewById(R.id.fileName)
        coverImage =findViewById(R.id.coverImage)
        iv_icon_lookOver =findViewById(R.id.iv_icon_lookOver)
        iv_icon_play=findViewById(R.id.iv_icon_play)
        fileIconSpace=findViewById(R.id.fileIconSpace)
        fileDownloadRelativeLayout.visibility = View.GONE

        message?.let {
            MessageHelper.isShowInForwardDialog(it)
        }
    }

    private fun initViewClickListener() {
        fileDownload.setOnClickListener(this)
        fileDownloadClose.setOnClickListener(this)
    }

    /**
     * The download button plays three roles, so the branch is chosen by comparing its text with
     * the three string resources; changing those strings or their order of assignment changes
     * which action runs.
     */
    override fun onClick(v: View?) {
        Tracker.onClick(v)
        if (isFastClick()) {
            return
        }
        when {
            v == fileDownload && fileDownload.text == this.getString(R.string.file_download_file) -> {
                //开始下载
                startDownload()
            }

            v == fileDownload && fileDownload.text == this.getString(R.string.file_stop_download_file) -> {
                //停止下载
                PRDownloader.cancel(downloadId)
            }

            v == fileDownload && fileDownload.text == this.getString(R.string.file_open_app) -> {
                //打开app
                openFile(downloadDir + displayName)
            }

            // The close icon over the progress bar cancels the same download as the stop label
            // does.
            v == fileDownloadClose -> {
                PRDownloader.cancel(downloadId)
            }

            // coverImageRl only gets this listener from showOpenWithInner, so this branch is
            // reached only after a preview is shown. The picture check runs first, and because the
            // two extension sets do not overlap, at most one viewer starts.
            v == coverImageRl -> {
                when {
                    isAvailablePicToOpen() -> {
                        WatchPicForFileActivity.start(this,downloadDir + displayName,message)
                    }

                    isAvailableVideoToOpen() -> {
                        WatchVideoForFileActivity.start(this,downloadDir + displayName,message)
                    }
                }
            }
        }
    }

    /**
     * Both branches build a content URI through FileProvider with the authority packageName +
     * ".fileprovider", which must match the provider declared for the app. APKs get the
     * package-archive MIME type, and every other file gets its type from getMimeTypeFromFile.
     */
    private fun openFile(path: String) {
        if (path.endsWith(".apk")){
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK   //为FLAG_ACTIVITY_NEW_TASK授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)  //为临时权限授权
            val uri = FileProvider.getUriForFile(this, application.packageName +".fileprovider", File(path))
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            startActivity(intent)
        }else{
            try {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = Intent.ACTION_VIEW
                val openFile = File(path)
                val type = getMimeTypeFromFile(openFile)
                // Unlike the APK branch, this intent carries no read-grant flag, so access for the
                // receiving app comes from the explicit grants in grantUriPermission.
                val uri = FileProvider.getUriForFile(this, applicationContext.packageName + ".fileprovider", File(path))
                intent.setDataAndType(uri, type)
                grantUriPermission(this, uri, intent)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                ToastUtils.showToast("没有可以打开此文件的应用")
            }
        }
    }

    //URI权限授予
    private fun grantUriPermission(context: Context, fileUri: Uri, intent: Intent) {
        //context是当前运行的activity，fileUri是文件的uri，intent是打开该文件的intent
        val resInfoList = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        // Grants read and write access on the URI to every package that can handle the intent, so
        // the app the user picks in the chooser can open the file.
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            context.grantUriPermission(packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    private fun getMimeTypeFromFile(file: File): String {
        var type = "*/*"
        val fileName = file.name
        val index = fileName.lastIndexOf(".")
        if (index <= 0) {
            return type
        }
        val suffix = fileName.substring(index, fileName.length).lowercase(Locale.getDefault())
        val mimeMap = MyMimeMap.getMimeMap()
        if (!TextUtils.isEmpty(suffix) && mimeMap.keys.contains(suffix)) {
            type = mimeMap[suffix].toString()
        }
        return type
    }

    private fun checkDownload(): Boolean {
        var result = false
        // listFiles returns null when the directory does not exist, and that case, like an empty
        // directory, reports false.
        val files: Array<File>? = File(downloadDir).listFiles()
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                // A file counts as already downloaded when its name equals the display name and
                // its length equals the expected size. A partial file of another length does not
                // match.
                if (file.name == displayName && file.length() == size) {
                    result = true
                    break
                }
            }
        }
        return result
    }

    private fun startDownload() {
        // Start time of the whole attempt, reported with the end time to uploadReceiveFileEvent on
        // both success and error.
        val receiveStartTime = System.currentTimeMillis()
        fileDownload.text = getString(R.string.file_stop_download_file)
        downloadId = PRDownloader.download(url, downloadDir, displayName)
                .build()
                .setOnStartOrResumeListener {
                    fileDownloadRelativeLayout.visibility = View.VISIBLE
                    fileDownload.text = getString(R.string.file_stop_download_file)
                    fileInfo.text = "文件大小：${PickerUtil.getFileSizeString(size)}"
                    setDownloadStyle(fileDownload)
                }
                .setOnCancelListener {
                    fileDownloadRelativeLayout.visibility = View.GONE
                    fileDownload.text = getString(R.string.file_download_file)
                    fileInfo.text = "文件大小：${PickerUtil.getFileSizeString(size)}"
                    setDownloadStyle(fileDownload)
                    lastPercent = 0F
                }
                .setOnProgressListener {
                    // Worked example: with 512 of 2048 bytes received, percent is 25.0.
                    val percent = it.currentBytes * 1.0F / it.totalBytes * 100
                    // 进度每增长超过 1% 才刷新界面
                    if (lastPercent == 0F|| percent - lastPercent > 1) {
                        fileDownloadProgress.progress = percent.toInt()
                        fileInfo.text = "下载中：%s/%s".format(
                            PickerUtil.getFileSizeString(it.currentBytes),
                            PickerUtil.getFileSizeString(size)
                        )
                        Blog.d(TAG,"startDownload: percent=${fileInfo.text}")
                        lastPercent = percent
                    }
                }

                .start(object : OnDownloadListener {
                    // Resets the throttle, switches the button to the "open" state and style, and
                    // calls showOpenWithInner now that the file exists locally, so a preview can
                    // appear right away.
                    override fun onDownloadComplete() {
                        lastPercent = 0F
                        fileInfo.text = "文件大小：${PickerUtil.getFileSizeString(size)}"
                        Blog.d(TAG,"completed")
                        //完成
                        ToastUtils.showSuccessImageToast(this@FileViewerActivity, "下载完成")
                        fileDownloadClose.setImageResource(R.drawable.message_checkbox_selected)
                        fileDownloadProgress.progress = 100
                        fileDownloadRelativeLayout.visibility = View.GONE
                        fileDownload.text = getString(R.string.file_open_app)
                        setOpenFileStyle(fileDownload)
                        uploadReceiveFileEvent(receiveStartTime, System.currentTimeMillis(),message, true)
                        showOpenWithInner()
                    }

                    // Without a network connection only a short toast is shown. Otherwise a
                    // generic error toast is shown and the error is logged, and it goes to
                    // CrashReport only when the server supplied an error message. In every case
                    // the button returns to "download" so the user can retry.
                    override fun onError(error: com.downloader.Error?) {
                        lastPercent = 0F
                        fileDownloadRelativeLayout.visibility = View.GONE
                        fileInfo.text = "文件大小：${PickerUtil.getFileSizeString(size)}"
                        //失败
                        if (!NetworkUtil.isNetAvailable(this@FileViewerActivity)) {
                            // 判断网络是否连接
                            ToastUtils.showToast("网络出错")
                        } else {
                            ToastUtils.showToast(getString(R.string.common_download_error))
                            val msg = "OnDownloadListener ${error?.serverErrorMessage} ${error?.connectionException}"
                            if (error?.serverErrorMessage != null) {
                                CrashReport.postCatchedException(Exception(msg))
                            }
                            Blog.e(TAG, "OnDownloadListener $msg")
                        }
                        fileDownload.text = getString(R.string.file_download_file)
                        uploadReceiveFileEvent(receiveStartTime, System.currentTimeMillis(),message, false)
                    }

                })
    }

    /**
     * Open-state look for the action button: open-file background with white text, the counterpart
     * of setDownloadStyle.
     */
    private fun setOpenFileStyle(openFile: TextView?) {
        openFile?.setBackgroundResource(R.drawable.message_shape_file_watcher_open_file)
        openFile?.setTextColor(resources.getColor(R.color.color_FFFFFF))
    }

    /**
     * Download and stop look for the action button; it is reapplied on start or resume and on
     * cancel.
     */
    private fun setDownloadStyle(downloadFile: TextView?) {
        downloadFile?.setBackgroundResource(R.drawable.message_shape_file_watcher)
        downloadFile?.setTextColor(resources.getColor(R.color.color_FF6C00))
    }

    /**
     * Fills in the title, icon, name and size before any download begins. If checkDownload finds
     * the file already present, the screen goes straight to the "open" state and shows any inline
     * preview.
     */
    private fun initFileInfo() {
        titleView.text = setTitleString(displayName)
        var icon = FileIcons.smallIcon(displayName)
        fileIcon.setImageResource(icon)
        fileName.text =displayName
        fileInfo.text = "文件大小：${PickerUtil.getFileSizeString(size)}"

        if (checkDownload()) {
            fileDownloadRelativeLayout.visibility = View.GONE
            fileDownload.text = getString(R.string.file_open_app)
            showOpenWithInner()
            setOpenFileStyle(fileDownload)
        }
    }

    /**
     * Names over 20 characters keep their first 15 characters, then two dots, then the extension.
     * For example, "quarterly_report_final_v2.pdf" becomes "quarterly_repor..pdf". A long name
     * without a dot ends in just "..".
     */
    private fun setTitleString(displayName: String):String {
        var newTitleString =displayName
        if (displayName.length > 20){

            //名称过长时截断，保留文件扩展名
            val substring = displayName.substringAfterLast('.', "")
            val titleNameString =displayName.substring(0, 15) + "." + "."+ substring
            newTitleString=titleNameString
        }
        return newTitleString
    }


    /**
     * Asks PRDownloader for the status twice. Only RUNNING and QUEUED count, so finished,
     * cancelled or never-started ids give false.
     */
    private fun isDownloadingOrQueue():Boolean{
        return PRDownloader.getStatus(downloadId) == Status.RUNNING || PRDownloader.getStatus(downloadId) == Status.QUEUED
    }

    /**
     * Does nothing for a null message. Otherwise it requires the attachment to be a FileAttachment
     * and sends start time, end time, status ("0" for success, "-1" for failure), message uuid and
     * attachment size as one analytics event.
     */
    private fun uploadReceiveFileEvent(startTime: Long, endTime: Long, message: IMMessage?, isSuccess: Boolean) {
        if (message == null) return
        val attachment = message.attachment as FileAttachment
        val categoryMap = hashMapOf<String, String>()
        categoryMap["receiveStartTime"] = startTime.toString()
        categoryMap["endTime"] = endTime.toString()
        categoryMap["status"] = if (isSuccess) "0" else "-1"
        categoryMap["messageId"] = message.uuid
        categoryMap["size"] = attachment.size.toString()
        Hubble.onEvent(
            NimUIKit.getContext(),
            EventType.CLICK.type,
            "7530680204158976",
            "",
            categoryMap
        )
    }

    /**
     * Both branches show the cover container, attach the click listener and hide the generic file
     * icon and its spacer. They differ in the overlay icon and the image source: pictures are
     * loaded by Glide from the remote url, and videos from the downloaded local file.
     */
    private fun showOpenWithInner() {
        if (isAvailablePicToOpen()) {
            coverImageRl.setOnClickListener(this)
            coverImageRl.visibility = View.VISIBLE
            coverImage.visibility = View.VISIBLE
            iv_icon_lookOver.visibility = View.VISIBLE
            iv_icon_play.visibility = View.GONE
            fileIcon.visibility = View.GONE
            fileIconSpace.visibility = View.GONE
            Glide.with(this).load(url)
                    .into(coverImage)
        } else if (isAvailableVideoToOpen()) {

            coverImageRl.setOnClickListener(this)
            coverImageRl.visibility = View.VISIBLE
            coverImage.visibility = View.VISIBLE
            iv_icon_lookOver.visibility = View.GONE
            iv_icon_play.visibility = View.VISIBLE
            fileIcon.visibility = View.GONE
            fileIconSpace.visibility = View.GONE

            Glide.with(applicationContext).load(Uri.fromFile(File(downloadDir + displayName)))
                    .into(coverImage)
        }
    }

    /**
     * Pictures qualify below 20 MiB (20 * 1024 * 1024 = 20,971,520 bytes) with a png, jpg, jpeg or
     * gif extension, compared ignoring case.
     */
    private fun isAvailablePicToOpen(): Boolean {
        return size < 20 * 1024 * 1024 && (displayName.endsWith(".png", true)
                || displayName.endsWith(".jpg", true)
                || displayName.endsWith(".jpeg", true)
                || displayName.endsWith(".gif", true))
    }
    /**
     * Videos qualify below 20 GiB; the 20L keeps the product 21,474,836,480 in Long range. The
     * extension must be mp4 or mov, compared ignoring case.
     */
    private fun isAvailableVideoToOpen(): Boolean {
        return size < 20L * 1024 * 1024 * 1024 && (displayName.endsWith(".mp4", true)
                || displayName.endsWith(".mov", true))
    }

    /**
     * A running or queued download is cancelled when the user leaves with Back, so it does not
     * keep going after the screen is gone.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (isDownloadingOrQueue()) {
            PRDownloader.cancel(downloadId)
        }
    }

    /**
     * Creates the title TextView used by initFileInfo, styled with the library's TitleTextStyle.
     */
    override fun getMiddleView(context: Context): View {
        titleView = TextView(this)
        TextViewCompat.setTextAppearance(titleView, com.ixtavan.tata.library.R.style.TitleTextStyle)
        return titleView
    }
    override fun getLeftView(context: Context): View? {
        backImageView = TitleBarHelper.createBackView(context) as ImageView
        return backImageView
    }
    override fun getMiddleViewAligned(context: Context): Boolean? {
        return true
    }

    companion object {
        const val TAG = "FileViewerActivity"
        const val DISPLAYNAME = "DISPLAYNAME"
        const val SIZE = "SIZE"
        const val URL = "URL"
        const val MESSAGE = "message"
        const val EXTRA_FROM_TYPE = "fromTYpe"

        @JvmStatic
        fun start(context: Context, displayName: String, size: Long, url: String?, message: IMMessage?, fromType:Int) {
            val intent = Intent()
            intent.putExtra(DISPLAYNAME, displayName)
            intent.putExtra(SIZE, size)
            intent.putExtra(URL, url)
            // onParseIntent keeps the value only if it reads back as an IMMessage.
            intent.putExtra(MESSAGE, message)
            intent.setClass(context, FileViewerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(EXTRA_FROM_TYPE, fromType)
            context.startActivity(intent)
        }
    }
}
