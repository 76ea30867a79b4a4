/*
 * Keeps the launch page list and a display record in a preferences-backed model, and decides which
 * page may be shown now. saveLaunchPagesFromRemote downloads each page's image with Glide and
 * persists the list with local paths. getShowPageNow then picks a page, and the caller reports a
 * display through showLaunchPageSuccess so the daily count grows. The count is reset when a new
 * day is detected at construction.
 */
package com.ixtavan.tata.common.user

import android.text.format.DateUtils

import com.ixtavan.tata.common.data.vo.LaunchPageData
import com.ixtavan.tata.common.data.vo.LaunchPageListData
import com.ixtavan.tata.library.http.BackendService
import com.ixtavan.tata.library.storage.BaseModelManager
import com.ixtavan.tata.library.storage.PreferencesStorage
import com.ixtavan.tata.library.utils.Blog
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import java.io.File

class LaunchPageManager: BaseModelManager<LaunchPageModel>(LaunchPageModel::class.java,
    PreferencesStorage.getInstance(TAG)) {
    companion object {
        private const val TAG = "LaunchPageManager"
        /**
         * by lazy is synchronized by default, so only one instance is built, and init runs once
         * per process.
         */
        @JvmStatic
        val instance: LaunchPageManager by lazy { LaunchPageManager() }
    }

    private val authApi by lazy {
        BackendService.getInstance().createService(IAuthApi::class.java)
    }

    /**
     * Reads and writes go through LaunchPageModel, whose setters call save(). Assigning, even the
     * same object, is what persists a change.
     */
    private var launchPageListData
        get() = model.launchPageListData
        set(value) {
            model.launchPageListData = value
        }

    private var launchPageRecord
        get() = model.launchPageRecord
        set(value) {
            model.launchPageRecord = value
        }

    init {
        // Reset the daily show counter once the stored record is from an earlier day
        if (!DateUtils.isToday(launchPageRecord.recordTime)) {
            launchPageRecord.showCountToday = 0
            launchPageRecord.recordTime = System.currentTimeMillis()
            // Self-assignment triggers the model setter and so save(). Mutating the record's
            // fields alone would not be stored.
            launchPageRecord = launchPageRecord
            Blog.i(TAG, "init clear showCountToday")
        }
        Blog.i(TAG, "init " +
                "launchPageRecord->${launchPageRecord}" +
                "\n launchPageListData->${launchPageListData}")
    }

    internal fun setLaunchPageListData(listData: LaunchPageListData) {
        launchPageListData = listData
    }

    fun saveLaunchPagesFromRemote(launchPageListData: LaunchPageListData) {
        Blog.i(TAG, "fetchLaunchPagesFromRemote $launchPageListData")
        // Each download runs on its own. When one finishes, its path is written into the shared
        // list and the whole list is saved again, so N pages save up to N times. A failed download
        // triggers no save for that page.
        launchPageListData.pageList.forEach { launchPageData ->
            Glide.with(context).downloadOnly().load(launchPageData.url)
                .into(object : SimpleTarget<File>(1440, 1440) {
                    override fun onResourceReady(
                        resource: File,
                        transition: Transition<in File>?
                    ) {
                        Blog.i(TAG, "getLocalPath success -> ${resource.absolutePath}")
                        launchPageData.localPath = resource.absolutePath
                        setLaunchPageListData(launchPageListData)
                    }
                })
        }
    }

    fun getShowPageNow(): LaunchPageData? {
        // Only the first page whose time window is open is considered
        for (launchPageData in launchPageListData.pageList) {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis > launchPageData.startTime && currentTimeMillis < launchPageData.endTime) {
                // When a different page is now current, its count starts from 0, and the reset is
                // saved before the limit check.
                if (launchPageRecord.id != launchPageData.id) {
                    launchPageRecord.showCountToday = 0
                    launchPageRecord = launchPageRecord
                }
                if (launchPageRecord.showCountToday < launchPageData.appDisplayTimes) {
                    Blog.i(TAG, "getShowPageNow success")
                    return launchPageData
                }
                break
            }
        }
        Blog.i(TAG, "getShowPageNow failed")
        return null
    }

    /**
     * Example: with a count of 1 and appDisplayTimes 2, this makes the count 2, and getShowPageNow
     * stops returning that page for the rest of the day.
     */
    fun showLaunchPageSuccess(launchPageData: LaunchPageData) {
        launchPageRecord.showCountToday++
        launchPageRecord.id = launchPageData.id
        launchPageRecord = launchPageRecord
        Blog.i(TAG, "showLaunchPageSuccess success")
    }

    fun clear() {
        Blog.i(TAG, "clear")
        storage.clear(LaunchPageModel::class.java)
    }
}
