/*
 * Builds the album folder list for the image picker from MediaStore. A CursorLoader queries the
 * external files URI, filtered by pick type. The returned cursor is grouped by bucket id on an IO
 * thread, and the result is handed to onImageFoldersLoaded on the main thread. The list starts
 * with a synthetic "all" entry, followed by one entry per bucket in the order buckets first appear
 * in the cursor. Loading begins with startLoadData, loadMore reruns the same loader and destroy
 * removes it.
 */
package com.netease.nim.uikit.common.media.imagepicker.data

import android.content.ContentResolver
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import com.ixtavan.tata.library.config.AppConfig
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.R
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.HashMap

/**
 * 列表首项为所有图片，之后为各个文件夹
 */
class AllAlbumFolderDataSource(
    val activity: FragmentActivity,
    val pickType: ImagePickerOption.PickType,
) : AbsDataSource(), LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * All loader calls below use ALL_ALBUM_FOLDER_ID, so initLoader, restartLoader and
     * destroyLoader always address the same loader in this activity-scoped manager.
     */
    private var loaderManager = LoaderManager.getInstance(activity)

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        Blog.d(TAG, "AllAlbumFolderDataSource onCreateLoader")
        val selectionArgs: Array<String>
        val selection: String
        // Image and Video use a one-placeholder selection with a one-element args array. Any other
        // pick type uses ALL_ALBUM_FOLDER_SELECTION, whose two placeholders are matched by the
        // two-element image-and-video args.
        when (pickType) {
            ImagePickerOption.PickType.Image -> {
                selectionArgs = LoaderUtils.SELECTION_ARGS_IMAGE
                selection = LoaderUtils.SELECTION_ONLY_IMAGE
            }
            ImagePickerOption.PickType.Video -> {
                selectionArgs = LoaderUtils.SELECTION_ARGS_VIDEO
                selection = LoaderUtils.SELECTION_ONLY_VIDEO
            }
            else -> {
                selectionArgs = LoaderUtils.SELECTION_ARGS_IMAGE_AND_VIDEO
                selection = LoaderUtils.ALL_ALBUM_FOLDER_SELECTION
            }
        }
        // "_id DESC" puts the most recently inserted rows first, so the first row seen for a
        // bucket is its highest _id, and that row supplies the folder path and fallback cover.
        return CursorLoader(
            activity,
            LoaderUtils.QUERY_URI,
            LoaderUtils.ALL_ALBUM_FOLDER_PROJECTION,
            selection,
            selectionArgs,
            "_id DESC"
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // A null or closed cursor only logs, so onImageFoldersLoaded is not called for this
        // delivery.
        if (data == null || data.isClosed) {
            Blog.d(TAG, "AllAlbumFolderDataSource onLoadFinished")
            return
        }
        Blog.d(TAG, "AllAlbumFolderDataSource onLoadFinished data:${data.count}")
        // Parsing and the per-bucket cover queries run on Schedulers.io(). The cursor is closed
        // inside the callable after parsing, and a failing close is only printed, so the list is
        // still emitted. An exception thrown while parsing reaches the error consumer, is logged,
        // and no list is published.
        Observable.fromCallable {
            val allImages = allAlbumFolderAddData(data)
            try {
                data.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            allImages
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ allImages ->
                onImageFoldersLoaded(allImages)
            }, { e ->
                e.printStackTrace()
                Blog.e(TAG, "AllAlbumFolderDataSource onLoadFinished e:${e.message}")
            })
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        Blog.d(TAG, "AllAlbumFolderDataSource onLoaderReset id:${loader.id}")

    }

    /**
     * restartLoader discards the previous result and calls onCreateLoader again, so every call
     * reloads the whole folder list. No page state is kept here, so addPage and resetPage have
     * nothing to change.
     */
    override fun loadMore() {
        loaderManager.restartLoader(LoaderUtils.ALL_ALBUM_FOLDER_ID, null, this)
    }

    override fun addPage() {

    }

    override fun resetPage() {

    }

    override fun destroy() {
        loaderManager.destroyLoader(LoaderUtils.ALL_ALBUM_FOLDER_ID)
    }

    /**
     * initLoader reuses an existing loader with this id if there is one; otherwise it creates one
     * through onCreateLoader.
     */
    fun startLoadData() {
        loaderManager.initLoader(LoaderUtils.ALL_ALBUM_FOLDER_ID, null, this)
    }

    /**
     * Builds the folder list from the cursor. For example, rows in buckets A, B, A give [all(count
     * 3), A(count 2), B(count 1)].
     */
    private fun allAlbumFolderAddData(data: Cursor?): List<ImageFolder> {
        val allImages: MutableList<ImageFolder> = ArrayList()
        if (data == null) {
            return allImages
        }
        val bucketIdMap: MutableMap<Long?, ImageFolder> = HashMap()
        var totalCount = 0
        // Ends as the cover of the first folder created with a non-empty cover, and becomes the
        // cover of the "all" entry.
        var coverPath: String? = ""
        if (data.moveToFirst()) {
            // These columns come from ALL_ALBUM_FOLDER_PROJECTION; getColumnIndex would return -1
            // for a column missing from the projection.
            val keyData = data.getColumnIndex(MediaStore.Files.FileColumns.DATA)
            val keyName = data.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            val keyId = data.getColumnIndex(MediaStore.Images.Media.BUCKET_ID)
            do {
                val bucketName = data.getString(keyName)
                val imagePath = data.getString(keyData)
                val bucketId = data.getLong(keyId)
                totalCount++
                if (bucketIdMap.containsKey(bucketId)) {
                    val imageFolder = bucketIdMap[bucketId]
                    imageFolder?.count = (bucketIdMap[bucketId]?.count ?: 0) + 1
                } else {
                    val imageFolder = ImageFolder()
                    imageFolder.name = bucketName
                    imageFolder.path = File(imagePath).absolutePath
                    imageFolder.bucketId = bucketId.toString()
                    imageFolder.count = 1
                    // The cover is the newest image in the bucket by DATE_ADDED. This row's path
                    // is used instead when that query finds nothing, for example when the bucket
                    // holds only videos, since the cover query reads the Images URI.
                    var path = getImageBeansForPhotoBean(imageFolder.bucketId!!)
                    if (TextUtils.isEmpty(path)) {
                        path = imagePath
                    }
                    imageFolder.coverPath = path
                    if (TextUtils.isEmpty(coverPath) && !TextUtils.isEmpty(imageFolder.coverPath)) {
                        coverPath = imageFolder.coverPath
                    }
                    allImages.add(imageFolder)
                    bucketIdMap[bucketId] = imageFolder
                }
            } while (data.moveToNext())
        }
        // The "all" entry is inserted at index 0 even when the cursor is empty; in that case its
        // count is 0 and its cover was never set from any folder.
        val imageFolder = ImageFolder()
        imageFolder.coverPath = coverPath
        imageFolder.name = activity.resources.getString(R.string.all_images)
        imageFolder.path = "/"
        imageFolder.count = totalCount
        imageFolder.bucketId = "all"
        allImages.add(0, imageFolder)
        return allImages
    }

    /**
     * Runs one image query per new bucket, limited to one row through QUERY_ARG_LIMIT, and returns
     * that row's DATA. It returns the initial value when the cursor is null or has no rows. The
     * Bundle overload of query requires API 26 or later.
     */
    private fun getImageBeansForPhotoBean(bucketId: String): String {
        var coverImagePath = ""
        val PROJECTION = arrayOf(
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE
        )
        val selectionArgs = arrayOf(bucketId)
        val queryArgs = Bundle()
        queryArgs.putInt(ContentResolver.QUERY_ARG_LIMIT, 1)
        queryArgs.putString(
            ContentResolver.QUERY_ARG_SQL_SELECTION,
            MediaStore.Images.Media.BUCKET_ID + " = ? and " + MediaStore.Images.Media.SIZE + " >=0"
        )
        queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs)
        queryArgs.putString(
            ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
            MediaStore.Images.Media.DATE_ADDED + " DESC"
        )
        // Runs synchronously on the calling thread, which is the IO thread when reached from
        // onLoadFinished.
        val cursor = AppConfig.getApplication().contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, queryArgs, null
        )
        while (cursor != null && cursor.moveToNext()) {
            coverImagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))
        }
        if (cursor != null && !cursor.isClosed) {
            cursor.close()
        }
        return coverImagePath
    }

    companion object {
        private const val TAG = "ALBUM_TAG"
    }

}
