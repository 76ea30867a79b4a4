/*
 * Shows a full-screen, swipeable gallery of local image files passed in an intent, opening at a
 * chosen index. The activity reads the path list and start index, then builds a ViewPager. Each
 * page holds a PhotoView for GIFs and a SubsamplingScaleImageView for other images, and the
 * selected page is tracked in currentImageIndex. Tapping a page closes the screen, and
 * long-pressing opens a share dialog built around an image message for that file. A callback
 * registered with the share utility asks for storage permission, then saves the current page's
 * file to the gallery under a timestamped name.
 */
package com.netease.nim.uikit.business.session.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.ixtavan.tata.common.share.ShareDialogFragment
import com.ixtavan.tata.common.utils.PermissionsHelper
import com.ixtavan.tata.common.utils.SkipUtils
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.FileUtil
import com.ixtavan.tata.library.utils.ImageUtils
import com.ixtavan.tata.library.utils.MediaType
import com.ixtavan.tata.library.utils.SaveMediaUtils
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.message.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bytedance.applog.tracker.Tracker
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.ImageViewState
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.chrisbanes.photoview.PhotoView
import com.netease.nim.uikit.common.media.imagepicker.view.ViewPagerFixed
import com.netease.nim.uikit.common.util.share.ShareInterfaceUtils
import com.netease.nim.uikit.common.util.share.SharePictureSave
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import java.io.File
import java.util.Locale

class WatchMultiPicActivity : BaseActivity() {
    private lateinit var imageViewPager: ViewPagerFixed
    private val downloadedList = ArrayList<String>()
    /**
     * Set by parseIntent or onRestoreInstanceState; indexed by page position in the adapter, the
     * long-press handler and savePicture.
     */
    private lateinit var originPathList: ArrayList<String>
    /**
     * Page on screen, updated by onPageSelected; savePicture reads it to pick the file to save.
     */
    private var currentImageIndex = 0
    /**
     * Index from the intent or restored state; copied into currentImageIndex when the adapter is
     * built.
     */
    private var touchedImageIndex = 0

    override fun getLayout(): Int {
        return R.layout.activity_watch_multi_pic
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // parseIntent must run before initView because the adapter reads originPathList and
        // touchedImageIndex; without paths or an index the activity closes and no views are built.
        if (parseIntent()) {
            initView()
        } else {
            finish()
        }
    }

    private fun parseIntent(): Boolean {
        originPathList =
            intent.getStringArrayListExtra(INTENT_EXTRA_PATH_LIST) ?: arrayListOf()
        // -1 marks a missing index extra.
        touchedImageIndex = intent.getIntExtra(INTENT_EXTRA_INDEX, -1)
        // For example, three paths with index 1 gives true; an empty list or an absent index gives
        // false.
        return originPathList.isNotEmpty() && touchedImageIndex != -1
    }

    private fun initView() {
        imageViewPager = findViewById(R.id.view_pager_image)
        imageViewPager.pageMargin =
            resources.getDimensionPixelSize(R.dimen.dp_10).toFloat().toInt()
        // Keeps two pages on each side alive; instantiateItem uses the same limit to decide which
        // pages get real views.
        imageViewPager.offscreenPageLimit = 2
        setViewPagerAdapter()

        // Registers a callback wrapping this activity so the share utility can call back into
        // savePicture.
        ShareInterfaceUtils.getInstance().pictureSave = PictureSaveCallback(this)
    }

    private fun setViewPagerAdapter() {
        currentImageIndex = touchedImageIndex
        imageViewPager.adapter =
            object : PagerAdapter() {
                override fun getCount(): Int {
                    return originPathList.size
                }

                override fun isViewFromObject(view: View, any: Any): Boolean {
                    return view === any
                }

                // POSITION_NONE makes each notifyDataSetChanged rebuild every page instead of
                // keeping existing ones.
                override fun getItemPosition(any: Any): Int {
                    return POSITION_NONE
                }

                override fun notifyDataSetChanged() {
                    super.notifyDataSetChanged()
                }

                // Only real page views are removed, because placeholder objects were never added
                // to the container.
                override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
                    if (any is View) {
                        container.removeView(any as View)
                    }
                }

                // With currentItem 5 and a limit of 2, positions 3 through 7 pass the check, and
                // position 8 gets the placeholder.
                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    // Only pages near the current one get a real view; others get a placeholder object
                    if (imageViewPager.currentItem <= position + imageViewPager.offscreenPageLimit
                        && imageViewPager.currentItem >= position - imageViewPager.offscreenPageLimit) {
                        val containerView =
                            LayoutInflater.from(this@WatchMultiPicActivity)
                                .inflate(
                                    R.layout.watch_mult_pic_container_layout,
                                    null
                                ) as ViewGroup
                        val imageView: PhotoView =
                            containerView.findViewById(R.id.watch_image_view)
                        val imageViewCpi: SubsamplingScaleImageView =
                            containerView.findViewById(R.id.watch_subsampling_scale_iv)
                        imageView.maximumScale = 5f
                        imageViewCpi.maxScale = 5f
                        container.addView(containerView)
                        // The container is tagged with its page position.
                        containerView.tag = position
                        // Listeners are attached before loading starts; both steps look up the
                        // file in originPathList by position.
                        setViewListener(imageView, imageViewCpi, position)
                        requestRes(imageView, imageViewCpi, position)
                        return containerView
                    }
                    return Any()
                }
            }
        imageViewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                currentImageIndex = position
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })
        // The start page is selected only after the adapter and page listener are attached.
        imageViewPager.currentItem = currentImageIndex
    }

    private fun requestRes(
        image: PhotoView,
        imageCpi: SubsamplingScaleImageView,
        position: Int
    ) {
        // The path picks the view: "a.GIF" goes to PhotoView through Glide, "b.png" goes to the
        // scale view with PNG background handling, and other files go to the scale view without
        // it. Both views are hidden first so only one ends up visible.
        val path: String = originPathList[position]
        image.visibility = View.GONE
        imageCpi.visibility = View.GONE
        if (path.endsWith(".gif", true)) {
            image.visibility = View.VISIBLE
            loadGifByLocalPath(image, path)
        } else {
            imageCpi.visibility = View.VISIBLE
            loadPicByLocalPath(
                imageCpi, path, path.endsWith(".png", true)
            )
        }
    }

    private fun loadGifByLocalPath(image: PhotoView, localPath: String) {
        // Loads with the application context and shows the failure drawable if Glide cannot load
        // the file.
        Glide.with(AppConfig.getApplication()).asGif().load(localPath).apply(
            RequestOptions()
                .error(imageResOnFailed)
        ).into(image)
    }

    private fun loadPicByLocalPath(
        imageCpi: SubsamplingScaleImageView,
        localPath: String,
        isBg: Boolean
    ) {
        // The long-press listener reads this tag back to find the file path.
        imageCpi.tag = localPath
        // Initial view state: scale from ImageUtils.getImageScale, centre at (0, 0), orientation
        // 0.
        val imgScale: ImageViewState =
            ImageViewState(
                ImageUtils.getImageScale(this, localPath),
                PointF(0f, 0f),
                0
            )
        // For PNGs, a bitmap from drawBgForPNG is tried first; if it is null, the image is decoded
        // from the path instead.
        if (isBg) {
            val bitmap =
                ImageUtils.drawBgForPNG(this, localPath)
            if (bitmap == null) {
                imageCpi.setImage(ImageSource.uri(localPath), imgScale)
            } else {
                imageCpi.setImage(ImageSource.bitmap(bitmap), imgScale)
            }
        } else {
            imageCpi.setImage(ImageSource.uri(localPath), imgScale)
        }
    }

    private fun setViewListener(
        image: PhotoView,
        imageCpi: SubsamplingScaleImageView,
        position: Int
    ) {
        // A tap on either view closes the activity.
        image.setOnPhotoTapListener { view, x, y -> finish() }
        image.setOnLongClickListener { onLongClickEvent(originPathList[position], position) }

        imageCpi.setOnClickListener { v: View? ->
            Tracker.onClick(v)
            finish()
        }

        // Uses the path stored in the tag by loadPicByLocalPath, while the PhotoView handler takes
        // it from originPathList.
        imageCpi.setOnLongClickListener { onLongClickEvent(imageCpi.tag as String?, position) }
        imageCpi.setOnImageEventListener(object : SubsamplingScaleImageView.OnImageEventListener {
            override fun onReady() {}

            override fun onImageLoaded() {}

            // Each of the three error callbacks replaces the image with the failure drawable.
            override fun onPreviewLoadError(e: Exception) {
                imageCpi.setImage(ImageSource.resource(imageResOnFailed))
            }

            override fun onImageLoadError(e: Exception) {
                imageCpi.setImage(ImageSource.resource(imageResOnFailed))
            }

            override fun onTileLoadError(e: Exception) {
                imageCpi.setImage(ImageSource.resource(imageResOnFailed))
            }

            override fun onPreviewReleased() {}
        })
    }

    private fun onLongClickEvent(localPath: String?, position: Int): Boolean {
        // A null or empty path opens no dialog. Both branches return false, so the long click is
        // not reported as consumed.
        if (TextUtils.isEmpty(localPath)) {
            return false
        }
        val file = File(localPath!!)
        // Builds a P2P image message for the file with fixed arguments and an empty QR result,
        // then hands it to the share dialog.
        showBottomDialog(MessageBuilder.createImageMessage("0", SessionTypeEnum.P2P, file, file.name), localPath, "")
        return false
    }

    /**
     * Drawable shared by both loaders and the error callbacks.
     */
    internal val imageResOnFailed: Int
        get() = R.drawable.nim_image_download_failed

    override fun onDestroy() {
        // The pager is uninitialized when parseIntent failed and finish ran before initView.
        if (::imageViewPager.isInitialized) {
            imageViewPager.adapter = null
        }
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the current index and path list so a restore can rebuild the gallery.
        outState.putSerializable(INTENT_EXTRA_CURRENT_INDEX, currentImageIndex)
        outState.putSerializable(INTENT_EXTRA_PATH_LIST, originPathList)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Runs after onCreate; the restored index is also copied into touchedImageIndex.
        currentImageIndex = savedInstanceState.getInt(INTENT_EXTRA_CURRENT_INDEX, 0)
        touchedImageIndex = currentImageIndex
        originPathList = savedInstanceState.getStringArrayList(INTENT_EXTRA_PATH_LIST) ?: arrayListOf()
        downloadedList.clear()
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are forwarded to SkipUtils along with this activity.
        SkipUtils.getInstance().handleTextPickerCutResult(
            this,
            requestCode,
            resultCode,
            data
        )
    }

    /**
     * Reaches the activity through SharePictureSave's ref, and returns early if that ref is gone
     * or the activity is destroyed.
     */
    class PictureSaveCallback(cls: WatchMultiPicActivity) : SharePictureSave<WatchMultiPicActivity>(cls) {
        override fun onSavePicture() {
            val ref = ref ?: return
            if (ref.isDestroyedCompatible()) {
                return
            }
            // Asks for WRITE_EXTERNAL_STORAGE; a grant saves the picture, and a denial shows a
            // toast.
            PermissionsHelper.getInstance().requestPermission(
                ref,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                ),
                { isGranted: Boolean ->
                    if (isGranted) {
                        ref.savePicture()
                    } else {
                        ToastUtils.showToast("权限被禁止，无法保存图片")
                    }
                }
            )
        }
    }

    fun savePicture() {
        // Uses currentImageIndex, so the page on screen is saved, which may differ from the one
        // long-pressed.
        val path = originPathList[currentImageIndex]
        val suffix = FileUtil.getExtensionName(path)
        saveToMediaStore(path, suffix)
    }

    private fun saveToMediaStore(localPath: String, ext: String) {
        val fileName = getSaveFileName(ext)
        SaveMediaUtils.saveMediaToGallery(this, localPath, fileName, MediaType.IMAGE)
    }

    private fun getSaveFileName(ext: String): String {
        // Examples: ext "JFIF" gives "lx<millis>.jpg", "PNG" gives "lx<millis>.png", and an empty
        // ext gives "lx<millis>.jpg".
        val targetPicName = "lx" + System.currentTimeMillis()
        val builder = StringBuilder(targetPicName)
        if (TextUtils.isEmpty(ext)) {
            builder.append(".jpg")
        } else {
            var ex = ext.lowercase(Locale.getDefault())
            if (TextUtils.equals(ex, "jfif")) {
                ex = "jpg"
            }
            builder.append(".").append(ex)
        }
        return builder.toString()
    }

    private fun showBottomDialog(message: IMMessage, localPath: String, qrResult: String) {
        ShareDialogFragment.newInstance(message, localPath, qrResult).show(supportFragmentManager, ShareDialogFragment.TAG)
    }

    companion object {
        const val TAG = "WatchMultiPicActivity"
        const val INTENT_EXTRA_PATH_LIST = "INTENT_EXTRA_PATH_LIST"
        const val INTENT_EXTRA_INDEX = "INTENT_EXTRA_INDEX"
        const val INTENT_EXTRA_CURRENT_INDEX = "INTENT_EXTRA_CURRENT_INDEX"

        /**
         * Packs the start index and path list under the keys parseIntent reads, then launches this
         * activity.
         */
        fun start(context: Context, index: Int, pathList: ArrayList<String>) {
            val intent = Intent()
            intent.putExtra(INTENT_EXTRA_INDEX, index)
            intent.putExtra(
                INTENT_EXTRA_PATH_LIST,
                pathList
            )
            intent.setClass(context, WatchMultiPicActivity::class.java)
            context.startActivity(intent)
        }
    }
}
