/*
 * Keeps the on-disk prefetch cache in step with the NoahPrefetchSp records, where each entry's
 * file name doubles as its preference key. shrinkPrefetchSpace measures every entry in the
 * prefetch directory and, once the total reaches maxSpace, evicts the least recently accessed
 * entries until at least maxShrink bytes are freed. clear and clearAll drop one URL's entry or the
 * whole directory on a background IO coroutine, then remove the matching preferences. Each
 * deletion renames the target first and deletes the renamed copy.
 */
package com.callaria.noah.prefetch.storage

import android.system.ErrnoException
import android.system.Os
import com.callaria.noah.prefetch.PrefetchConfig
import com.callaria.noah.utils.FileUtils
import com.callaria.noah.utils.LOG
import java.io.File
import java.util.TreeMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object NoahCacheCleaner {

    private val TAG = "NoahCacheCleaner"

    //收集的文件信息及大小
    data class FileEntry(val file: File, val size: Long)

    /**
     * Synchronized on the object, so concurrent shrinks cannot evict the same entries twice; clear
     * and clearAll do not take this lock.
     */
    @Synchronized
    @Throws(ErrnoException::class)
    fun shrinkPrefetchSpace(
        prefetchConfig: PrefetchConfig?,
        noahPrefetchSp: NoahPrefetchSp,
        prefetchDir: File
    ) {
        if (prefetchConfig == null) {
            return
        }
        //读取文件列表，按照最近访问时间
        val fileList = prefetchDir.listFiles()
        // Keyed by access time, then name, so entries read in the same second each keep their place.
        val fileListSorted = TreeMap<Pair<Long, String>, FileEntry>(compareBy({ it.first }, { it.second })) //按照最近访问时间排序，越久的在前面
        var totalSize = 0L
        fileList.forEach {
            val lastModifiedTime =
                Os.lstat(it.absolutePath).st_atime.toLong()
            fileListSorted[lastModifiedTime to it.name] = FileEntry(it, FileUtils.getFileSize(it)).also {
                totalSize += it.size
            }
        }
        LOG.d(TAG, "ShrinkSpace: Total=$totalSize, 当前缓存文件列表=$fileListSorted")
        /**
         * A total equal to maxSpace still triggers a shrink, e.g. maxSpace 100 with total 100.
         */
        if (totalSize < prefetchConfig.maxSpace) {
            LOG.d(TAG, "ShrinkSpace: no need shrink, curSize=$totalSize")
            return
        }
        var shrinkSize = 0L
        /**
         * Whole entries are removed, so more than maxShrink can be freed: with maxShrink 30 and
         * oldest sizes 20 then 25, both go and shrinkSize ends at 45.
         */
        while (shrinkSize < prefetchConfig.maxShrink) { // 遍历直到腾出足够空间
            val fileEntry = fileListSorted.pollFirstEntry() // 移除时间最早的缓存条目
            if (fileEntry == null) {
                // 集合为空，直接结束操作
                break
            }
            val fileToCleanUp = fileEntry.value.file
            val key = fileToCleanUp.name
            val fileSize = fileEntry.value.size
            val toDelete = File("${fileToCleanUp.absolutePath}_shrink")
            fileToCleanUp.renameTo(toDelete) // 先重命名再删除
            val ret = toDelete.deleteRecursively()
            // The entry's file name is its preference key, so its stored etag record is dropped
            // along with the file.
            noahPrefetchSp.remove(key)
            shrinkSize += fileSize
            LOG.e(
                TAG,
                "ShrinkSpace: entry key=${fileEntry.key} file=${fileToCleanUp.absolutePath} deleted=${ret}, shrinkedSize=$shrinkSize"
            )
        }
        /**
         * Written once after the loop rather than per eviction.
         */
        noahPrefetchSp.commit() // 保存SharedPreferences到本地
        LOG.d(TAG, "ShrinkSpace: done")
    }

    //清理指定url的缓存
    fun clear(prefetchConfig: PrefetchConfig?, noahPrefetchSp: NoahPrefetchSp, url: String) {
        if (prefetchConfig == null) {
            return
        }
        // Returns at once; the work runs on GlobalScope, outside any caller's lifecycle.
        GlobalScope.launch(Dispatchers.IO) {
            val filePrefetchDir = File(prefetchConfig.fileRootPath, "noah/prefetch")
            // The md5 of the URL bytes names both the cache directory and the preference key.
            val urlMd5 = FileUtils.md5(url.toByteArray()) ?: ""
            val localFileDir = File(filePrefetchDir, urlMd5)
            if (localFileDir.exists()) {
                val beRenameDir = File(filePrefetchDir, "${urlMd5}_del")
                localFileDir.renameTo(beRenameDir) // 先重命名再删除
                beRenameDir.deleteRecursively()
            }
            noahPrefetchSp.remove(urlMd5)
            noahPrefetchSp.commit()
            LOG.d(TAG, "clear: 清理预缓存数据完毕， url=$url")
        }
    }

    //清理所有文件的缓存
    fun clearAll(prefetchConfig: PrefetchConfig?, noahPrefetchSp: NoahPrefetchSp) {
        if (prefetchConfig == null) {
            return
        }
        GlobalScope.launch(Dispatchers.IO) {
            val start = System.currentTimeMillis()
            val filePrefetchDir = File(prefetchConfig.fileRootPath, "noah/prefetch")
            val beRenameDir = File(prefetchConfig.fileRootPath, "noah/prefetch_del")
            filePrefetchDir.renameTo(beRenameDir)
            // Recreating the directory right away gives new writes a fresh, empty location while
            // the renamed copy is still being deleted.
            filePrefetchDir.mkdirs() // 重建, prefetch保存文件和noahPrefetchSp必须保证能一一对应
            val success = beRenameDir.deleteRecursively()
            // Preferences are cleared only when the deletion fully succeeded.
            if (success) {
                noahPrefetchSp.removeAll()
                noahPrefetchSp.commit()
            }
            val end = System.currentTimeMillis()
            LOG.d(TAG, "clearAll: 清理所有缓存数据=$success, 耗时=${end - start}")
        }
    }
}
