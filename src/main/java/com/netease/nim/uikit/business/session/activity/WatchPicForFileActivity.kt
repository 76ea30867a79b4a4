/*
 * Shows a local image file full screen and lets the user close, share or save it. start packs the
 * path and an optional message into the intent. onCreate reads them back, and setImage sends GIFs
 * to Glide on a PhotoView and every other file to a SubsamplingScaleImageView. setListener then
 * makes a tap close the screen and a long press open the share sheet. It also registers a save
 * callback on the ShareInterfaceUtils singleton, which asks for storage permission before
 * savePicture copies the file into the gallery.
 */
package com.netease.nim.uikit.business.session.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.ixtavan.tata.common.share.ShareDialogFragment
import com.ixtavan.tata.common.utils.PermissionsHelper
import com.ixtavan.tata.common.utils.SkipUtils
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.utils.ImageUtils
import com.ixtavan.tata.library.utils.MediaType
import com.ixtavan.tata.library.utils.SaveMediaUtils
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import com.netease.nim.uikit.common.util.media.ImageUtil
import com.netease.nim.uikit.common.util.share.ShareInterfaceUtils
import com.netease.nim.uikit.common.util.share.SharePictureSave
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import io.reactivex.disposables.CompositeDisposable
import java.io.File

class WatchPicForFileActivity : BaseActivity() {

    /**
     * Both views are bound in setImage, so setListener must run after it or these lateinit fields
     * throw.
     */
    private lateinit var watch_subsampling_scale_iv: SubsamplingScaleImageView
    private lateinit var watch_image_view: PhotoView

    private val compositeDisposable = CompositeDisposable()
    /**
     * An empty path means nothing can be shown, and onCreate closes the screen at once.
     */
    var filePath: String = ""
    var message: IMMessage? = null


    override fun getLayout(): Int = R.layout.activity_watch_pic_for_file


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // A missing extra becomes "" so that the emptiness check below covers it.
        filePath = intent.getStringExtra(EXTRA_FILE_PATH) ?: ""
        // as? yields null when the extra is absent or is not an IMMessage; showBottomDialog then
        // builds a message from the file.
        message = intent.getSerializableExtra(EXTRA_MSG) as? IMMessage
        // Returning before setImage leaves the views unbound, which is harmless because nothing
        // else touches them on this path.
        if (filePath.isEmpty()) {
            finish()
            return
        }
        // setImage must come first because it assigns the views that setListener attaches handlers
        // to.
        setImage()
        setListener()
    }


    private fun setImage() {
        watch_image_view = findViewById(R.id.watch_image_view)
        watch_subsampling_scale_iv = findViewById(R.id.watch_subsampling_scale_iv)
        // The match ignores case, so "A.GIF" also goes to the animated PhotoView path.
        val isGif = filePath.endsWith(".gif", true)
        if (isGif) {
            watch_image_view.visibility = View.VISIBLE
            Glide.with(this).asGif()
                .load(filePath)
                .apply(RequestOptions().error(R.drawable.nim_image_download_failed))
                .into(watch_image_view)
        } else {
            watch_subsampling_scale_iv.visibility = View.VISIBLE
            // The computed scale becomes the starting zoom in every non-GIF branch, centred at
            // point (0, 0).
            val scale = ImageUtils.getImageScale(this, filePath)
            if (filePath.endsWith(".png", true)) {
                val bitmap = ImageUtils.drawBgForPNG(this, filePath)
                // When drawBgForPNG returns no bitmap, the PNG is loaded straight from its path
                // instead.
                if (bitmap == null) {
                    watch_subsampling_scale_iv.setImage(
                        ImageSource.uri(filePath),
                        ImageViewState(scale, PointF(0f, 0f), 0)
                    )
                } else {
                    watch_subsampling_scale_iv.setImage(
                        ImageSource.bitmap(bitmap),
                        ImageViewState(scale, PointF(0f, 0f), 0)
                    )
                }
            } else {
                // The rotation read from the file becomes the view's starting orientation; the PNG
                // branches always use 0.
                val rotate =
                    ImageUtil.getImageRotateByPath(filePath).div(90).times(90).toInt()
                watch_subsampling_scale_iv.setImage(
                    ImageSource.uri(filePath),
                    ImageViewState(scale, PointF(0f, 0f), rotate)
                )
            }
        }
    }


    private fun setListener() {
        // Only the view made visible in setImage can receive taps, but both views get the same
        // handlers.
        watch_image_view.setOnClickListener {
            finish()
        }
        watch_subsampling_scale_iv.setOnClickListener {
            finish()
        }
        watch_image_view.setOnLongClickListener {
            showBottomDialog()
            // Returning true consumes the long press, so the tap listener above does not run
            // when the finger lifts.
            true
        }
        watch_subsampling_scale_iv.setOnLongClickListener {
            showBottomDialog()
            true
        }

        // This replaces whatever save callback the singleton held, so the next save request from
        // the share sheet reaches this activity.
        ShareInterfaceUtils.getInstance().pictureSave =
            PictureSaveCallback(this)

    }

    private fun showBottomDialog() {
        // The sheet opens with the intent's message, isSelf set to false and an empty QR result.
        showBottomDialog(message, filePath, false, "")
    }

    /**
     * The share sheet for the picture at result (its path), with cjSrc as its QR result; without a message, one is
     * built from the file so that it can be forwarded.
     */
    private fun showBottomDialog(
        message: IMMessage?,
        result: String,
        isSelf: Boolean,
        cjSrc: String
    ) {
        // A fallback message is built as a P2P image message with session id "0", using the file's
        // own name as its display name.
        val shared = message ?: File(result).let { MessageBuilder.createImageMessage("0", SessionTypeEnum.P2P, it, it.name) }
        ShareDialogFragment.newInstance(shared, result, cjSrc).show(supportFragmentManager, ShareDialogFragment.TAG)
    }


    // 保存图片的回调，保存前先申请存储权限
    private class PictureSaveCallback(cls: WatchPicForFileActivity) : SharePictureSave<WatchPicForFileActivity>(cls) {
        override fun onSavePicture() {
            ref?.apply {
                // Once the activity is destroyed, neither the permission prompt nor the save is
                // attempted.
                if (isDestroyedCompatible()) {
                    return
                }
                // The lambda gets true only when WRITE_EXTERNAL_STORAGE is granted; otherwise a
                // toast reports that saving is blocked.
                PermissionsHelper.getInstance().requestPermission(
                    this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    { permission: Boolean ->
                        if (permission) {
                            savePicture()
                        } else {
                            ToastUtils.showToast("权限被禁止，无法保存图片")
                        }
                    }
                )
            }
        }
    }


    /**
     * The gallery copy is named with the current time in milliseconds plus the original suffix,
     * for example a time followed by ".png".
     */
    internal fun savePicture() {
        var suffix = ".jpg"
        val lastPoint = filePath.lastIndexOf(".")
        // A path ending in ".0" keeps the ".jpg" default, as does a file name with no dot; otherwise
        // the suffix runs from the last dot, so "pic.png" gives ".png".
        if (lastPoint > filePath.lastIndexOf("/") && !filePath.endsWith(".0", true)) {
            suffix = filePath.substring(lastPoint)
        }
        val name = System.currentTimeMillis().toString() + suffix
        SaveMediaUtils.saveMediaToGallery(
            this,
            filePath,
            name,
            MediaType.IMAGE
        )
    }


    override fun onDestroy() {
        super.onDestroy()
        // The disposable container is released with the activity.
        compositeDisposable.dispose()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded to SkipUtils so that it can handle a text-picker crop
        // result.
        SkipUtils.getInstance()
            .handleTextPickerCutResult(this, requestCode, resultCode, data)
    }

    companion object {
        private const val EXTRA_FILE_PATH = "extra_file_path"
        private const val EXTRA_MSG = "extra_msg"

        const val TAG = "FileViewerActivity"

        @JvmStatic
        fun start(context: Context, filePath: String,  message: IMMessage?) {
            val extras = Intent()
            extras.putExtra(EXTRA_FILE_PATH, filePath)
            extras.putExtra(EXTRA_MSG, message)
            // Starting an activity from a non-Activity context, such as an application context,
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                extras.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            extras.setClass(context, WatchPicForFileActivity::class.java)
            context.startActivity(extras)
        }
    }
}
