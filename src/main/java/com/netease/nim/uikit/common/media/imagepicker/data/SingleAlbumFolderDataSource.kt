/*
 * Loads the media of one album bucket in pages of 84 rows through a cursor loader, parses each
 * cursor on an IO thread and delivers the parsed list on the main thread. Call setBucketId before
 * startLoadData or restartLoader, because the bucket id is written into the query text when the
 * loader is created. currentPage sets the query offset and advances by one after each delivered
 * page; resetPage sends it back to the first page. init, restart and destroy all use loader id 50.
 */
package com.netease.nim.uikit.common.media.imagepicker.data

import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore

import androidx.fragment.app.FragmentActivity
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.ixtavan.tata.library.utils.Blog
import com.netease.nim.uikit.common.media.imagepicker.option.ImagePickerOption

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SingleAlbumFolderDataSource(
      val activity: FragmentActivity,
      val pickType: ImagePickerOption.PickType
) : AbsDataSource(), LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Page index used for the offset currentPage * 84, so page 2 starts at row 168; it only
     * changes on a successful delivery or through resetPage.
     */
    private var currentPage = 0

    private var loaderManager: LoaderManager = LoaderManager.getInstance(activity)

    private var bucketId = ""
    private var lastBucketId = ""

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        Blog.d("ALBUM_TAG", "SingleImageFolderDataSource onCreateLoader bucketId:${bucketId}")
        // The Image and Video selections have the same text and differ only in their args; the
        // mixed case has two MEDIA_TYPE placeholders, which matches the two-value args list. Rows
        // come newest first by date_added.
        return CustomCursorLoader(
              activity,
              LoaderUtils.QUERY_URI,
              LoaderUtils.SINGLE_ALBUM_FOLDER_PROJECTION,
              when (pickType) {
                  ImagePickerOption.PickType.Image -> {
                      "(${MediaStore.Files.FileColumns.MEDIA_TYPE}=?) AND ${MediaStore.MediaColumns.SIZE}>0 AND " +
                            " ${MediaStore.MediaColumns.BUCKET_ID}=$bucketId"
                  }
                  ImagePickerOption.PickType.Video -> {
                      "(${MediaStore.Files.FileColumns.MEDIA_TYPE}=?) AND ${MediaStore.MediaColumns.SIZE}>0 AND " +
                            " ${MediaStore.MediaColumns.BUCKET_ID}=$bucketId"
                  }
                  else -> {
                      "(${MediaStore.Files.FileColumns.MEDIA_TYPE}=? OR ${MediaStore.Files.FileColumns.MEDIA_TYPE}=?)" +
                            " AND ${MediaStore.MediaColumns.SIZE}>0" +
                            " AND  ${MediaStore.MediaColumns.BUCKET_ID}=$bucketId"
                  }
              },
              when (pickType) {
                  ImagePickerOption.PickType.Image -> {
                      LoaderUtils.SELECTION_ARGS_IMAGE
                  }
                  ImagePickerOption.PickType.Video -> {
                      LoaderUtils.SELECTION_ARGS_VIDEO
                  }
                  else -> {
                      LoaderUtils.SELECTION_ARGS_IMAGE_AND_VIDEO
                  }
              },
              "date_added",
              "DESC",
              84,
              // offset of the current page, 84 items per page
              currentPage * 84
        )
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor?) {
        // A null or closed cursor is skipped without advancing the page, so the next loadMore asks
        // for the same offset again.
        if (data == null || data.isClosed) {
            Blog.d("ALBUM_TAG", "SingleImageFolderDataSource onLoadFinished")
            return
        }
        Blog.d("ALBUM_TAG", "SingleImageFolderDataSource onLoadFinished data:${data.count}")
        // The cursor is parsed and closed off the main thread. If parsing throws, the error is
        // only printed and currentPage stays the same.
        Observable.fromCallable {
            val parseData = LoaderUtils.parseData(data!!)
            try {
                data.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return@fromCallable parseData
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(
              { images ->
                  currentPage += 1
                  onSingleFolderImagesLoaded(50, images)
              }
        ) { t ->
            t.printStackTrace()
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        Blog.d("ALBUM_TAG", "SingleImageFolderDataSource onLoaderReset :${loader.id}")
    }

    /**
     * Restarting makes onCreateLoader build a new query from the current currentPage and bucketId.
     */
    override fun loadMore() {
        restartLoader()
    }

    override fun addPage() {

    }

    /**
     * Call this before restarting for a new bucket, or the query keeps the old page offset.
     */
    override fun resetPage() {
        currentPage = 0
    }

    override fun destroy() {
        loaderManager.destroyLoader(50)
    }

    fun setBucketId(bucketId: String) {
        this.bucketId = bucketId
    }

    fun startLoadData() {
        // If a loader with id 50 already exists, LoaderManager reuses it rather than creating a
        // new query; use restartLoader to requery.
        loaderManager.initLoader(50, null, this)
    }

    fun restartLoader() {
        Blog.d(
              "ALBUM_TAG",
              "SingleImageFolderDataSource restartLoader bucketId:${bucketId} lastBucketId:${lastBucketId}"
        )
        loaderManager.restartLoader(50, null, this)
    }
}
