/*
 * Saves images and videos into the device's shared gallery. downloadImageToGallery blocks while it
 * fetches a URL through the backend OkHttp client and streams the body into a new MediaStore image
 * row. saveMediaToGallery and saveBitmapToGallery do their work inside an Rx callable switched by
 * ioToMain, then show a success or failure toast through a WeakReference to the caller's context.
 * Below Android Q, doSaveMediaToGallery copies the file into a DCIM subfolder and asks the media
 * scanner to index it. From Q on, it inserts a pending MediaStore row, streams the bytes, then
 * clears the pending flag.
 */
package com.ixtavan.tata.library.utils

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.ext.ioToMain
import com.ixtavan.tata.library.http.BackendService
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.UriUtils
import io.reactivex.Observable
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.lang.ref.WeakReference
import kotlin.jvm.JvmStatic
import okhttp3.Request
import okhttp3.Response

/**
 * 图片保存到相册
 */
object SaveMediaUtils {

    /**
     * Album folder name placed under DCIM by both save paths, and also the album name passed to
     * save2Album.
     */
    private const val LINGXI_TAG = "灵犀"
    private const val TAG = "SaveMediaUtils"

    /**
     * @param imageUrl String 要保存的图片的url地址
     */
    @Throws(IOException::class)
    @JvmStatic
    fun downloadImageToGallery(context: Context, imageUrl: String) {
        // 创建请求对象
        val request = Request.Builder().url(imageUrl).build()

        // 发起网络请求
        val response: Response = BackendService.getInstance().getOkHttpClient().newCall(request).execute()
        // execute() has already blocked the calling thread. A non-successful status closes the
        // response and throws, so the caller sees an IOException and no gallery row is created.
        if (!response.isSuccessful) {
            response.close()
            throw IOException("Failed to download image: ${response.message}")
        }

        // 获取图片输入流
        val inputStream: InputStream? = response.body?.byteStream()
        // 生成图片文件名
        val fileName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1)
        // 创建ContentValues对象
        val values = ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // Android 10及以上可直接保存到图库目录
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // RELATIVE_PATH only exists from API 29. On older versions the provider picks the
                // location.
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            }
        }

        // 插入一条记录到媒体数据库
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

        // 打开输出流并复制图片内容
        val outputStream: OutputStream? = context.contentResolver.openOutputStream(uri!!)
        try {
            if (inputStream != null) {
                // copyTo streams the body in DEFAULT_BUFFER_SIZE chunks instead of loading the
                // whole image into memory.
                inputStream.copyTo(outputStream!!, DEFAULT_BUFFER_SIZE)
            }
        } finally {
            // 关闭流
            inputStream?.close()
            // Runs whether or not copying threw, and releases both streams and the HTTP
            // connection. Any exception still propagates to the caller.
            outputStream?.close()
            response.close()
        }
    }

    /**
     * 适配Android 10以上的复制图片到相册方法
     */
    @JvmStatic
    fun saveMediaToGallery(context: Context, srcFilePath: String, destFileName: String, type: MediaType = MediaType.IMAGE) {
        // Holding the context weakly keeps the pending Rx chain from retaining an Activity. If the
        // context is collected before the result arrives, no toast appears.
        val weakContext = WeakReference(context)
        Observable
            .fromCallable {
                // In RxJava 2 a null returned from fromCallable is delivered as an error. A null
                // result therefore reaches the second consumer and shows the failure toast.
                doSaveMediaToGallery(srcFilePath, destFileName, type)
            }
            .ioToMain()
            .subscribe(
                {
                    showSaveResultToast(weakContext, type, it != null)
                },
                {
                    showSaveResultToast(weakContext, type, false)
                    Blog.e(TAG, "saveMediaToGallery error $it")
                }
            )
    }

    /**
     * Everything below does blocking file and stream I/O. It runs on the thread the callable is
     * subscribed on.
     */
    @Suppress("BlockingMethodInNonBlockingContext")
    private fun doSaveMediaToGallery(srcFilePath: String, destFileName: String, type: MediaType) : File? {
        val application = AppConfig.getApplication()
        // Before Q, writing to public DCIM needs the storage permission. Without it the method
        // returns null, which ends as the failure toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (!PermissionUtils.isGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                Blog.e(TAG, "save to album need storage permission")
                return null
            }
            val dstFile = File(getSystemImagePath(), destFileName)
            // A -1 return from the copy is treated as failure.
            if (FileUtil.copy(srcFilePath, dstFile.absolutePath) == -1L) {
                Blog.e(TAG, "file copy failed")
                return null
            }
            // The broadcast prompts the media scanner to index the new file so gallery apps list
            // it.
            notifySystemToScan(application, dstFile)
            return dstFile
        }

        val contentValues = ContentValues()
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, destFileName)
        // The type picks both the column set and the collection. External storage is used when
        // mounted, internal otherwise. Any type other than IMAGE or VIDEO leaves insertUri null,
        // so the !! on insert throws.
        val insertUri = when (type) {
            MediaType.IMAGE -> {
                contentValues.apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, destFileName)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/*")
                    // For example, the row lands in "DCIM/" + LINGXI_TAG.
                    put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + LINGXI_TAG)
                }
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else {
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI
                }
            }
            MediaType.VIDEO -> {
                contentValues.apply {
                    put(MediaStore.Video.Media.DISPLAY_NAME, destFileName)
                    put(MediaStore.Video.Media.MIME_TYPE, "video/*")
                    put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + LINGXI_TAG)
                }
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                } else {
                    MediaStore.Video.Media.INTERNAL_CONTENT_URI
                }
            }
            else -> {
                null
            }
        }
        // IS_PENDING = 1 keeps the row hidden from other apps while its bytes are still being
        // written.
        contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)
        // If the provider refuses the insert, the method returns null.
        val uri = application.contentResolver.insert(insertUri!!, contentValues) ?: return null
        var input: FileInputStream? = null
        var os: OutputStream? = null
        var dstFile: File? = null
        try {
            input = FileInputStream(srcFilePath)
            os = application.contentResolver.openOutputStream(uri)
            val buffer = ByteArray(1024)
            var length: Int
            // apply stores each read count in length before the comparison. The loop copies 1 KB
            // chunks until read returns -1 at end of file.
            while ((input.read(buffer).apply { length = this }) != -1) {
                os?.write(buffer, 0, length)
            }
            contentValues.clear()
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
            // Clearing the values and setting IS_PENDING back to 0 publishes the finished item.
            application.contentResolver.update(uri, contentValues, null, null)
            // 保存后的文件
            dstFile = UriUtils.uri2File(uri)
        } catch (e: Exception) {
            // On any failure, the partly written row is deleted and dstFile stays null, so null is
            // returned.
            application.contentResolver.delete(uri, null, null)
            e.printStackTrace()
        } finally {
            try {
                os?.close()
                input?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return dstFile
    }

    /**
     * 保存bitmap到相册
     */
    @JvmStatic
    fun saveBitmapToGallery(context: Context, src: Bitmap, format: Bitmap.CompressFormat, quality: Int, recycle: Boolean) {
        val weakContext = WeakReference(context)
        Observable
            .fromCallable {
                // A null result here takes the same error path described for saveMediaToGallery.
                com.blankj.utilcode.util.ImageUtils.save2Album(src, LINGXI_TAG, format, quality, recycle)
            }
            .ioToMain()
            .subscribe(
                {
                    showSaveResultToast(weakContext, MediaType.IMAGE, it != null)
                },
                {
                    showSaveResultToast(weakContext, MediaType.IMAGE, false)
                    Blog.e(TAG, "saveMediaToGallery error $it")
                }
            )
    }


    //通知系统扫描该文件
    private fun notifySystemToScan(context: Context, file: File) {
        // 判断文件是否存在
        if (!file.exists()) {
            return
        }
        //最后通知图库更新
        context.sendBroadcast(
            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                .apply {
                    data = Uri.parse("file://" + file.absolutePath)
                }
        )
    }

    private fun getSystemImagePath(): String {
        val photoDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        // Returns the public DCIM path with "/" + LINGXI_TAG + "/" appended. The directory is not
        // created here.
        return photoDir.absolutePath + "/$LINGXI_TAG/"
    }

    private fun showSaveResultToast(weakContext: WeakReference<Context>, type: MediaType, result: Boolean) {
        weakContext.get()?.let {
            // Only IMAGE and VIDEO have messages. Any other type shows nothing, on success or
            // failure.
            if (result) {
                when (type) {
                    MediaType.IMAGE -> {
                        ToastUtils.showToastLong(it,"图片已保存到手机")
                    }
                    MediaType.VIDEO -> {
                        ToastUtils.showToastLong(it,"视频已保存到手机")
                    }
                    else -> {
                    }
                }
            } else {
                when (type) {
                    MediaType.IMAGE -> {
                        ToastUtils.showToastLong(it,"图片保存失败")
                    }
                    MediaType.VIDEO -> {
                        ToastUtils.showToastLong(it,"视频保存失败")
                    }
                    else -> {
                    }
                }
            }
        }
    }
}
