/*
 * Fetches a team QR code and shows it with a line about how long it stays valid, then lets the
 * user share or save a capture of the screen area holding it. getTeamQrcode takes the repository
 * result and decodes its Base64 image into an ImageView. shareQrCode and saveQrCode both start
 * from the drawing cache of the passed view group. Sharing writes that bitmap to a JPEG in the
 * external cache through bitmap2uri, which sets fileForShare; shareQrCode reads that field right
 * after, so bitmap2uri must run first. Saving goes through a storage-permission request before the
 * bitmap reaches the gallery.
 */
package com.ixtavan.tata.message

import android.Manifest
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView


import com.ixtavan.tata.common.data.repo.TeamApiRepository
import com.ixtavan.tata.common.utils.ForwardMessageUtil
import com.ixtavan.tata.common.utils.PermissionsHelper
import com.ixtavan.tata.library.mvvm.BaseViewModel
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.library.utils.SaveMediaUtils
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.library.utils.showToast
import com.ixtavan.tata.message.data.vo.TeamQrcodeRequest
import com.netease.nim.demo.file.FileUtils
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.model.IMMessage

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.OutputStream

class ScanCodeJoinTeamViewModel : BaseViewModel() {

    val FILE_PATH = Environment.getExternalStorageDirectory().absolutePath + "/cache/pics"

    private lateinit var fileForShare: File
    private var file: File? = null
    private lateinit var message: IMMessage

    fun getTeamQrcode(
        request: TeamQrcodeRequest,
        view: ImageView,
        infoView: TextView
    ) {
        // The request runs on the io scheduler, but the callbacks touch views, so results are
        // observed on the main thread.
        TeamApiRepository.getInstance()
            .getTeamQrcode(request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Blog.d("Lumo", "imageIo= $it")

                // The Base64 payload in imageIo becomes the bitmap shown once the validity text is
                // set.
                val bitmap = base64ToBitmap(it.imageIo)
                val expire = TimeUtil.getQrCodeTime(it.expiresTime, it.createTime)
                // When permanent is 1, a fixed text replaces the computed date; for any other
                // value, elements 0, 2 and 3 of the getQrCodeTime array fill the
                // qrcode_validate_date format.
                if (request.permanent == 1) {
                    infoView.text = "此二维码永久有效"
                } else {
                    infoView.text =
                        infoView.context.getString(R.string.qrcode_validate_date, expire[0], expire[2], expire[3])
                }
                view.setImageBitmap(bitmap)
            }, {
                // Failures are only printed, so the image and text keep whatever they showed
                // before.
                it.printStackTrace()
            })
    }

    /**
     * base64转Bitmap
     * @param base64Data base64的数据
     * @return 转换并解析好的bitmap
     */
    private fun base64ToBitmap(base64Data: String): Bitmap {
        // Base64.DEFAULT decoding is followed by decoding the whole byte array, offset 0 to its
        // full length, as an image.
        val bytes = Base64.decode(base64Data, Base64.DEFAULT)
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    fun shareQrCode(activity: ScanCodeJoinTeamActivity, saveRl: ViewGroup) {
        // Dropping the old cache first means the bitmap read on the next line is built from the
        // view group's current content.
        saveRl.destroyDrawingCache()
        val uri = bitmap2uri(activity, saveRl.drawingCache)
        // The returned uri only signals success; the message is built from fileForShare, which
        // bitmap2uri has just pointed at the written JPEG.
        if (uri != null) {
            message = MessageBuilder.createImageMessage(null, null, fileForShare, fileForShare.name)
            ForwardMessageUtil.forwardMsg(activity, message, 1)
        } else {
            ToastUtils.showToast("FAIL")
        }
    }

    fun saveQrCode(showToast: Boolean, saveRl: ViewGroup, activity: ScanCodeJoinTeamActivity) {
        saveRl.destroyDrawingCache()
        val drawingCache = saveRl.drawingCache!!
        requestPermission(drawingCache, showToast, activity)
    }

    private fun bitmap2uri(context: Context, bitmap: Bitmap): Uri? {
        // Named by the current time in milliseconds, so each share writes a new file in the
        // external cache directory.
        val path: String = context.externalCacheDir.toString() + File.separator + System.currentTimeMillis() + ".jpg"
        fileForShare = File(path)
        Blog.d(
            "Lumo",
            "getAbsolutePath===" + fileForShare.absolutePath + "     ===getAbsolutePath===" + fileForShare.parent
        )
        try {
            val out: OutputStream = FileOutputStream(fileForShare)
            // JPEG at quality 100; the stream is closed before the uri is returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.close()
            return Uri.fromFile(fileForShare)
        } catch (ignored: Exception) {
        }
        return null
    }

    @Throws(FileNotFoundException::class)
    fun saveBitmap2Gallery(
        context: Context,
        bitmap: Bitmap,
        contentResolver: ContentResolver
    ): Boolean {
        // The display name is the current time in milliseconds, and the MIME type marks the entry
        // as JPEG.
        val name: String = System.currentTimeMillis().toString()
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        val uri: Uri =
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
        // The file field gets the row's path when FileUtils can resolve one, otherwise null.
        file = FileUtils.getFilePathFromContentUri(uri, contentResolver)?.let { File(it) }
        // use closes the stream once the block ends; a null stream gives false, otherwise the
        // result is true once compress has been called.
        return context.contentResolver.openOutputStream(uri).use { outStream ->
            if (outStream == null) {
                false
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                true
            }
        }
    }

    private fun requestPermission(bitmap: Bitmap, shouldShowToast: Boolean, activity: ScanCodeJoinTeamActivity) {
        PermissionsHelper.getInstance().requestPermission(activity,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            { result: Boolean ->
                if (result) {
                    // With the permission granted, SaveMediaUtils writes the captured bitmap as a
                    // JPEG at quality 100.
                    SaveMediaUtils.saveBitmapToGallery(activity, bitmap, Bitmap.CompressFormat.JPEG, 100, true)
                } else {
                    showToast("权限被禁止，无法保存")
                }
            })
    }
}
