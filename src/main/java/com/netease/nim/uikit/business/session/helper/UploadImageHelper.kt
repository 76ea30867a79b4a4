/*
 * Turns a picked photo path into a GLImage describing a file in app image storage. Original or GIF
 * photos are copied, or rotated into place when the path reports a rotation, except HEIC, which is
 * scaled through getHEICImageFile; other photos are scaled. Non-GIF results get a thumbnail, and
 * generateGLImage then reads only the bitmap bounds plus the file length and name. A failure along
 * the way returns null, with a toast when scaling fails.
 */
package com.netease.nim.uikit.business.session.helper

import android.content.Context
import android.graphics.BitmapFactory
import android.text.TextUtils

import com.ixtavan.tata.library.utils.FileUtil
import com.ixtavan.tata.library.utils.MD5
import com.ixtavan.tata.library.utils.TimeUtil
import com.ixtavan.tata.library.utils.ToastUtils
import com.ixtavan.tata.message.R
import com.netease.nim.uikit.common.media.model.GLImage
import com.netease.nim.uikit.common.util.file.AttachmentStore
import com.netease.nim.uikit.common.util.media.ImageUtil
import com.netease.nim.uikit.common.util.storage.StorageType
import com.netease.nim.uikit.common.util.storage.StorageUtil

import java.io.File
import java.util.Locale

class UploadImageHelper {

    companion object {
        @get:JvmName("instance")
        val instance: UploadImageHelper by lazy {
            UploadImageHelper()
        }

        @JvmStatic
        fun getInstance() = instance

        const val TAG = "UploadImageHelper"
    }

    /**
     * Returns null when context is null, the path is empty or the file is missing; isOrig defaults
     * to true, so callers that omit it get the copy or rotate branch unless the photo is HEIC.
     */
    fun singleImageCompression(context: Context?, isOrig: Boolean = true, photoPath: String?): GLImage? {
        if (context == null || TextUtils.isEmpty(photoPath)) return null
        return if (File(photoPath!!).exists()) {
            //成功获取到原图数据
            //区分文件后缀名
            val extensionName = FileUtil.getExtensionName(photoPath)
            val isGif = ImageUtil.isGif(extensionName)
            // GIFs take this branch even when isOrig is false, so they are never scaled.
            if (isOrig or isGif) {
                // 原图、gif图
                // 获取图片的md5作为新的文件名称
                if (extensionName!!.lowercase(Locale.getDefault()) == "heic") {
                    val heicImageFile = getHEICImageFile(context, photoPath)
                    generateGLImage(heicImageFile)
                } else {
                    val photoMd5 = MD5.getStreamMD5(photoPath)
                    // The target name joins the stream MD5, an underscore, the current millis and
                    // the extension, so picking the same photo twice still yields distinct files.
                    val outputFile = StorageUtil.getWritePath(photoMd5 + "_" +
                            TimeUtil.currentTimeMillis() + "." +
                            extensionName, StorageType.TYPE_IMAGE)
                    val rotateValue = ImageUtil.getImageRotateByPath(photoPath)
                    val rotateRet = if (rotateValue != 0f)
                        ImageUtil.rotateImage(photoPath, outputFile, rotateValue)
                    else false
                    // Copy runs only when no rotation was needed or rotating failed, and a copy
                    // result of -1 counts as failure; e.g. a 90 rotation that succeeds skips the
                    // copy and ret is true, while one that fails falls back to the copy result.
                    val copyRet = if (rotateValue != 0f && rotateRet) false
                    else AttachmentStore.copy(photoPath, outputFile) != -1L
                    // 旋转成功时使用旋转结果，否则使用复制结果
                    val ret = if (rotateValue == 0f || !rotateRet) copyRet else rotateRet
                    if (ret) {
                        // 有可能GIF不需要产生缩略图
                        if (!isGif) {
                            ImageUtil.makeThumbnail(File(outputFile))
                        }
                        generateGLImage(File(outputFile))
                    } else {
                        null
                    }
                }

            } else {
                //压缩图
                //返回的是File
                val scaledImageFileWithMD5 = ImageUtil.getScaledImageFileWithMD5(File(photoPath), FileUtil.getExtensionName(photoPath))
                if (scaledImageFileWithMD5 == null) {
                    ToastUtils.showToastLong(context, R.string.picker_image_error)
                    return null
                }
                ImageUtil.makeThumbnail(scaledImageFileWithMD5)
                generateGLImage(scaledImageFileWithMD5)
            }
        } else null
    }

    //生成GLImage
    private fun generateGLImage(file: File?): GLImage? {
        if (file == null) return null
        val options = BitmapFactory.Options()
        // Decoding with inJustDecodeBounds fills only outWidth and outHeight, so no pixel memory
        // is allocated for the size lookup.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.path, options)
        val width = options.outWidth
        val height = options.outHeight
        return GLImage.Builder.newBuilder().setHeight(height).setWidth(width)
                .setPath(file.path)
                .setSize(file.length())
                .setName(file.name)
                .build()
    }

    private fun getHEICImageFile(context: Context?, photoPath: String?): File? {
        // Existence is rechecked here; context is used only for the failure toast.
        var file = File(photoPath)
        if (file.exists()) {
            val scaledImageFileWithMD5ForHEIC = ImageUtil.getScaledImageFileWithMD5ForHEIC(file)
            if (scaledImageFileWithMD5ForHEIC == null) {
                ToastUtils.showToastLong(context, R.string.picker_image_error)
                return null
            }
            ImageUtil.makeThumbnail(scaledImageFileWithMD5ForHEIC)
            return scaledImageFileWithMD5ForHEIC
        } else {
            return null
        }
    }
}
