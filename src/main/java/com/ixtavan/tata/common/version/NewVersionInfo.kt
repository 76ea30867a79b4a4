/*
 * Wraps a toggle's string params map as upgrade details. Missing keys default to empty strings,
 * except notifyTimes, which defaults to "0". apkUrl and apkMd5 choose the 64-bit or the 32-bit
 * entry each time they are read, depending on whether the device lists arm64-v8a. isForceUpgrade
 * uses compareVersion together with minValidVersion and the comma-separated invalidVersions list.
 */
package com.ixtavan.tata.common.version

import android.os.Build
import com.ixtavan.tata.library.utils.Blog
import java.io.Serializable

/**
 * 新版本信息
 */
class NewVersionInfo(private val versionMap: Map<String, String>) : Serializable {

    val versionName = versionMap["appVersion"] ?: ""
    val releaseNote = versionMap["upGradeNotes"] ?: ""

    /**
     * 获取apk下载或访问的Url
     */
    val apkUrl: String get() {
        // Devices reporting arm64-v8a get apk_url. Any other ABI set gets apk_url_32, and that
        // value may be empty when the key is absent.
        val urlV7 = versionMap["apk_url_32"] ?: ""
        val urlV8 = versionMap["apk_url"] ?: ""
        val is64 = Build.SUPPORTED_ABIS.contains("arm64-v8a")
        var url = if (is64) urlV8 else urlV7
        Blog.d(TAG, "is64 = $is64,url=$url")
        return url
    }
    /**
     * 获取apk的文件Md5
     */
    val apkMd5: String get() {
        val md5V7 = versionMap["apk_md5_32"] ?: ""
        val md5V8 = versionMap["apk_md5"] ?: ""
        val is64 = Build.SUPPORTED_ABIS.contains("arm64-v8a")
        var md5 = if (is64) md5V8 else md5V7
        Blog.d(TAG, "is64 = $is64, md5=$md5")
        return md5
    }
    private val minValidVersion = versionMap["minValidVersion"] ?: ""
    /**
     * An absent key splits to a one-element list holding an empty string, so the list is never
     * empty.
     */
    private val invalidVersions = (versionMap["invalidVersions"] ?: "").split(",")

    /**
     * 值为数值型字符串，如 "1""101"
     */
    val notifyTimes = versionMap["notifyTimes"] ?: "0"

    /**
     * 当前版本是否需要强制更新
     */
    fun isForceUpgrade(localVersion: String): Boolean {
        val isInvalidVersion = invalidVersions.contains(localVersion)
        // When minValidVersion is absent, its empty segment fails toInt and compareVersion returns
        // 0, so this check is false. Local 1.4 against a minimum of 1.5 gives -1 and forces the
        // upgrade.
        val hasLowerMinValidVersion = (compareVersion(localVersion, minValidVersion) == -1)
        return isInvalidVersion || hasLowerMinValidVersion
    }

    /**
     *
     * 对比版本大小
     * @param v1
     * @param v2
     * @return
     *  1, if v1 > v2
     *  -1, if v1 < v2
     *  0, if v1 == v2
     */
    fun compareVersion(v1: String, v2: String): Int {
        // Missing trailing segments count as 0, so 1.2 equals 1.2.0. Segments compare as numbers,
        // so 1.10 is greater than 1.9. A non-integer segment such as 1.2-beta, reached before any
        // difference, ends in the catch and yields 0.
        try {
            val cur = v1.split(".")
            val far = v2.split(".")
            val len = Math.max(cur.size, far.size)

            for (i in 0 until len) {
                val a = if (i < cur.size) {
                    cur[i].toInt()
                } else {
                    0
                }

                val b = if (i < far.size) {
                    far[i].toInt()
                } else {
                    0
                }

                if (a > b) {
                    return 1
                } else if (a < b) {
                    return -1
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Blog.e(TAG, "compareVersion: $v1,$v2")
        }
        return 0
    }


    override fun toString(): String {
        // Reading apkUrl and apkMd5 here also writes their debug logs. notifyTimes is left out of
        // the text.
        return "NewVersionInfo(appVersion='$versionName', releaseNote='$releaseNote', apkUrl='$apkUrl', apkMd5='$apkMd5', minValidVersion='$minValidVersion', invalidVersions=$invalidVersions)"
    }

    companion object {
        private const val TAG = "NewVersionInfo"
    }
}
