/*
 * Resolves the app's cache directories and measures, formats and clears cached files. Directory
 * paths build on getAppCacheDir, which prefers external storage. getTotalCacheSize and
 * clearAllCache walk the same three locations: Glide's photo cache, the file_picker folder under
 * the internal cache, and the external cache dir. The size shown therefore matches what clearing
 * targets, and getFormatSize turns the byte count into a megabyte string.
 */
package com.ixtavan.tata.common.utils

import android.content.Context

import com.bumptech.glide.Glide

import java.io.File

class CacheUtils {
    companion object {

        @JvmStatic
        fun getAppCacheDir(context: Context): String {
            // Falls back to the internal cache dir when externalCacheDir is null, for example when
            // external storage is unavailable.
            return if (context != null && context.externalCacheDir != null)
                context.externalCacheDir!!.absolutePath
            else {
                context.cacheDir.absolutePath
            }
        }

        @JvmStatic
        fun getDownloadDir(context: Context): String {
            return "${getAppCacheDir(context)}/download/"
        }

        @JvmStatic
        fun getImageCacheDir(context: Context): String {
            return "${getAppCacheDir(context)}/image/"
        }

        @JvmStatic
        fun getNimCacheDir(context: Context): String {
            // Unlike the download and image paths, this path has no trailing slash.
            return "${getAppCacheDir(context)}/nim"
        }

        /**
         * 展示计算获取的APP内存
         */
        @Throws(Exception::class)
        fun getTotalCacheSize(context: Context): Long? {
            var cacheSize: Long = 0
            var glideCacheDir = Glide.getPhotoCacheDir(context)
            if (glideCacheDir != null) {
                cacheSize += getFolderSize(glideCacheDir)
            }
            val folder = File("${context.cacheDir.absolutePath}", "file_picker")
            if (folder.exists()) {
                cacheSize += getFolderSize(folder)
            }
            context.externalCacheDir?.let {
                cacheSize += getFolderSize(it)
            }

            return cacheSize
        }

        fun getTotalCacheSizeString(cacheSize: Long): String {
            return getFormatSize(cacheSize)
        }

        /**
         * 获取指定目录内所有文件大小
         */
        fun getFolderSize(file: File): Long {
            var size: Long = 0
            try {
                // If listFiles returns null for an unreadable path or a non-directory, reading its
                // indices throws, and the catch makes this folder count as 0.
                val fileList = file.listFiles()
                for (i in fileList.indices) {
                    if (fileList[i].isDirectory()) {
                        size += getFolderSize(fileList[i])

                    } else {
                        size += fileList[i].length()

                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return size
        }

        /**
         * 格式化单位
         */
        fun getFormatSize(size: Long): String {
            // Integer division truncates. For example, 3 670 016 bytes gives 3584 KB, which is 3
            // MB with 512 KB left; 512 × 100 / 1024 = 50, so the result is "3.50MB". A 40 KB
            // remainder gives 3, padded to "03".
            val kiloByte = size / 1024
            val megaByte = (kiloByte / 1024).toInt()
            // two decimal digits of the remaining fraction of a megabyte
            val decimals = ((kiloByte % 1024) * 100 / 1024).toString().padStart(2, '0')
            return "$megaByte.${decimals}MB"
        }

        fun clearAllCache(context: Context) {
            var glideCacheDir = Glide.getPhotoCacheDir(context)
            if (glideCacheDir != null) {
                deleteFile(glideCacheDir)
            }
            val folder = File("${context.cacheDir.absolutePath}", "file_picker")
            if (folder.exists()) {
                deleteFile(folder)
            }
            context.externalCacheDir?.let {
                deleteFile(it)
            }

        }

        private fun deleteFile(file: File){
            // Only files are deleted; directories are recursed into but left in place, empty.
            if (file.isFile()) {
                file.delete()
                return
            }

            if (file.isDirectory()) {
                val childFiles = file.listFiles()
                // A null listing means the directory cannot be read, so that subtree is skipped.
                if (childFiles == null) {
                    return
                }
                for (childFile in childFiles) {
                    deleteFile(childFile)
                }
            }
        }
    }

}
