/*
 * Wraps the system share sheet and the image picker behind a lazily created singleton. Text and
 * files go out as ACTION_SEND intents wrapped in a chooser, with files passed as a URI built by
 * WXShareUtil.getFileUri. Opening the album first asks PermissionsHelper for storage read and
 * write, and launches the picker only when that is granted. Each launch catches exceptions and
 * logs them instead of throwing.
 */
package com.ixtavan.tata.common.utils

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import com.ixtavan.tata.common.R
import com.ixtavan.tata.library.base.BaseActivity
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.wxapi.WXShareUtil
import java.io.File

class SystemSettingHelper {

    companion object {

        const val TAG = "SystemSettingHelper"

        /**
         * Built on first access; getInstance hands Java callers the same object.
         */
        @JvmStatic
        @get:JvmName("instance")
        val instance: SystemSettingHelper by lazy { SystemSettingHelper() }

        @JvmStatic
        fun getInstance() = instance
    }

    fun shareTextBySystemShare(context: Context, shareText: String, excludeSelf: Boolean = false) {
        Blog.d(TAG, "shareTextBySystemShare shareText:$shareText excludeSelf:$excludeSelf")
        // Empty text returns before any intent is built, so no chooser appears.
        if (TextUtils.isEmpty(shareText)) {
            Blog.d(TAG, "shareTextBySystemShare.ShareText is empty.")
            return
        }
        try {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareText)
            sendIntent.type = "text/plain"
            context.startActivity(getChooser(sendIntent, excludeSelf))
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "shareTextBySystemShare Exception:${e.message}")
        }
    }

    /**
     * The grant arrives through PermissionsHelper's callback; the picked image later comes back to
     * the activity's onActivityResult under requestCodePhoto.
     */
    fun requestPermissionsAndOpenAlbum(activity: BaseActivity, requestCodePhoto: Int) {
        PermissionsHelper.getInstance().requestPermission(
            activity,
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            { result: Boolean ->
                if (result) {
                    openAlbum(activity, requestCodePhoto)
                } else {
                    ToastUtils.showFailImageToast(R.string.common_permission_request_failed)
                }
            }
        )
    }

    private fun openAlbum(activity: BaseActivity, requestCodePhoto: Int) {
        try {
            val targetIntent = Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            )
            // Setting data and type in one call keeps both, since setType alone would clear the
            // data URI.
            targetIntent.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"
            )
            activity.startActivityForResult(targetIntent, requestCodePhoto)
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.d(TAG, "openAlbum.Exception:" + e.message)
        }
    }

    fun shareImageBySystemShare(context: Context, file: File) {
        shareFileBySystemShare(context, file, "image/*")
    }

    private fun shareFileBySystemShare(context: Context, file: File, fileType: String) {
        try {
            // A missing file is logged and returns without showing a chooser.
            if (!file.exists()) {
                Blog.e(TAG, "shareImageBySystemShare.File isn't exist.")
                return
            }
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(
                Intent.EXTRA_STREAM,
                Uri.parse(WXShareUtil.getFileUri(context, file))
            )
            shareIntent.type = fileType
            context.startActivity(getChooser(shareIntent))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            Blog.d(TAG, "shareImageBySystemShare.Exception:" + e.message)
        }
    }

    private fun getChooser(sendIntent: Intent, excludeSelf: Boolean = false): Intent {
        // The chooser wraps sendIntent under a fixed title.
        val chooser = Intent.createChooser(sendIntent, "分享到：")
        return chooser!!
    }
}
