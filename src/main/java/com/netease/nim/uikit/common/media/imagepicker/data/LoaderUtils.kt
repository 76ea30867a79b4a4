/*
 * Holds shared MediaStore query settings for the picker (loader ids, the files URI, projections,
 * and selection strings with their argument arrays) plus a parser from cursor rows to GLImage.
 * Each selection's "=?" placeholders must be matched by an args array of the same length. The
 * two-placeholder selections go with SELECTION_ARGS_IMAGE_AND_VIDEO, and the one-placeholder
 * selections go with SELECTION_ARGS_IMAGE or SELECTION_ARGS_VIDEO. The
 * SINGLE_ALBUM_FOLDER_SELECTION* strings end with "BUCKET_ID=", so a bucket id has to be appended
 * before use.
 */
package com.netease.nim.uikit.common.media.imagepicker.data

import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import com.netease.nim.uikit.common.media.model.GLImage
import java.io.File

object LoaderUtils {

    /**
     * Distinct ids let several loaders coexist in one LoaderManager; ALL_ALBUM_FOLDER_ID is the
     * one AllAlbumFolderDataSource uses.
     */
    const val IMAGE_ID = 10
    const val VIDEO_ID = 20
    const val ALL_IMAGE_AND_VIDEO_ID = 30
    const val ALL_ALBUM_FOLDER_ID = 40
    const val SINGLE_ALBUM_FOLDER_ID = 50

    private const val SORT_ORDER = "date_added DESC"

    /**
     * 查询的Uri
     */
    val QUERY_URI: Uri = MediaStore.Files.getContentUri("external")

    /**
     * 需要查询的数据
     */
    val SINGLE_ALBUM_FOLDER_PROJECTION = arrayOf(
        MediaStore.Files.FileColumns.DISPLAY_NAME,
        MediaStore.Images.Media.BUCKET_ID,
        MediaStore.Files.FileColumns.DATA,
        MediaStore.Files.FileColumns.SIZE,
        MediaStore.Files.FileColumns.WIDTH,
        MediaStore.Files.FileColumns.HEIGHT,
        MediaStore.Files.FileColumns.MIME_TYPE,
        MediaStore.Files.FileColumns.DATE_ADDED,
        MediaStore.Files.FileColumns._ID,
        MediaStore.Files.FileColumns.DURATION,
    )
    /**
     * AllAlbumFolderDataSource needs bucket name and id from this projection for grouping, and
     * DATA for folder paths and fallback covers.
     */
    var ALL_ALBUM_FOLDER_PROJECTION = arrayOf(
        MediaStore.Files.FileColumns._ID,
        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
        MediaStore.Images.ImageColumns.BUCKET_ID,
        MediaStore.Files.FileColumns.DATA,
    )
    const val PICTURE_COUNTS_ONE_PAGE = 84

    /**
     * FileColumns.MEDIA_TYPE = 1 为图片
     */
    var ALL_ALBUM_FOLDER_SELECTION = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " +
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " +
            MediaStore.MediaColumns.SIZE + ">0"
    /**
     * 查询图片or视频的限制条件
     */
    const val SINGLE_ALBUM_FOLDER_SELECTION = "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=? OR " +
            MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " +
            MediaStore.MediaColumns.SIZE + ">0 AND " +
            " " + MediaStore.Images.ImageColumns.BUCKET_ID + "="

    /**
     * Same text as SELECTION_ONLY_VIDEO; which media type is matched depends only on the args
     * array passed with it.
     */
    var SELECTION_ONLY_IMAGE =
        "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " +
                MediaStore.MediaColumns.SIZE + ">0"
    /**
     * 查询图片or视频的限制条件
     */
    const val SINGLE_ALBUM_FOLDER_SELECTION_IMAGE =
        "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " +
                MediaStore.MediaColumns.SIZE + ">0 AND " +
                " " + MediaStore.Images.ImageColumns.BUCKET_ID + "="

    /**
     * Paired with SELECTION_ARGS_VIDEO; with SELECTION_ARGS_IMAGE it would select images instead.
     */
    var SELECTION_ONLY_VIDEO =
        "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " +
                MediaStore.MediaColumns.SIZE + ">0"
    /**
     * 查询图片or视频的限制条件
     */
    const val SINGLE_ALBUM_FOLDER_SELECTION_VIDEO =
        "(" + MediaStore.Files.FileColumns.MEDIA_TYPE + "=?) AND " +
                MediaStore.MediaColumns.SIZE + ">0 AND " +
                " " + MediaStore.Images.ImageColumns.BUCKET_ID + "="

    /**
     * The MEDIA_TYPE constants are converted to strings because selection args are bound as
     * strings.
     */
    val SELECTION_ARGS_IMAGE_AND_VIDEO = arrayOf(
        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString()
    )
    val SELECTION_ARGS_IMAGE = arrayOf(
        MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE.toString(),
    )
    val SELECTION_ARGS_VIDEO = arrayOf(
        MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO.toString(),
    )

    /**
     * Exposes the private SORT_ORDER, which lists the newest DATE_ADDED first.
     */
    val sortOrder: String
        get() = SORT_ORDER

    /**
     * Returns an empty list for a null or empty cursor and does not close the cursor.
     * getColumnIndexOrThrow throws if any of the nine columns is absent, so the cursor's
     * projection must include them all, as SINGLE_ALBUM_FOLDER_PROJECTION does.
     */
    fun parseData(data: Cursor?): List<GLImage> {
        val allImages = ArrayList<GLImage>()
        //解析数据
        if (data != null && data.moveToFirst()) {//通过游标解析数据
            val keyName: Int = data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME)
            val keyData: Int = data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA)
            val keySize: Int = data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.SIZE)
            val keyWidth: Int = data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.WIDTH)
            val keyHeight: Int = data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.HEIGHT)
            val keyDate: Int = data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATE_ADDED)
            val keyMime: Int = data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.MIME_TYPE)
            val keyId: Int = data.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID)
            val keyDuration: Int =
                data.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DURATION)

            allImagesAddData(
                data,
                allImages,
                keyName,
                keyData,
                keySize,
                keyWidth,
                keyHeight,
                keyDate,
                keyMime,
                keyId,
                keyDuration
            )
        }
        return allImages
    }

    private fun allImagesAddData(
        data: Cursor,
        allImages: ArrayList<GLImage>,
        keyName: Int,
        keyData: Int,
        keySize: Int,
        keyWidth: Int,
        keyHeight: Int,
        keyDate: Int,
        keyMime: Int,
        keyId: Int,
        keyDuration: Int,
    ) {
        // A do-while is used because parseData has already moved to the first row. A continue
        // inside it jumps to the moveToNext condition, so skipped rows still advance the cursor.
        do {
            val fileMimeType = data.getString(keyMime)
            // Rows with an empty MIME type, or any MIME type containing "tiff", produce no
            // GLImage.
            if (TextUtils.isEmpty(fileMimeType) || fileMimeType!!.contains("tiff")) {
                // 跳过无类型及 tiff 格式的文件
                continue
            }

            val filePath = data.getString(keyData)

            if (TextUtils.isEmpty(filePath)) {
                continue
            }

            var fileSize = data.getLong(keySize)

            // A stored size of 0 falls back to File.length(), which itself yields 0 when the file
            // does not exist.
            if (fileSize == 0L) {
                val file = File(filePath)
                fileSize = file.length()
            }

            val displayName = data.getString(keyName)
            val width = data.getInt(keyWidth)
            val height = data.getInt(keyHeight)
            val addTime = data.getLong(keyDate)

            // DATE_ADDED is in seconds, so addTime is multiplied by 1000 to give milliseconds; for
            // example, 1700000000 becomes 1700000000000.
            val builder = GLImage.Builder.newBuilder()
            builder.setName(displayName)
                .setPath(filePath)
                .setSize(fileSize)
                .setWidth(width)
                .setHeight(height)
                .setMimeType(fileMimeType)
                .setAddTime(addTime * 1000)

            // Only rows whose MIME type contains "video" get an id and duration; other rows keep
            // whatever the builder defaults to.
            if (fileMimeType.contains("video")) {
                val id = data.getLong(keyId)
                val duration = data.getLong(keyDuration)
                builder.setId(id).setDuration(duration)
            }
            allImages.add(builder.build())

        } while (data.moveToNext())
    }
}
