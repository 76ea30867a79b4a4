/*
 * Empties the AndroidAutoSize library's static cache of computed display metrics through
 * reflection, then reapplies density conversion based on height to the given Resources.
 */
package com.ixtavan.ei.common.utils

import android.content.res.Resources
import android.util.SparseArray
import me.jessyan.autosize.AutoSizeCompat
import me.jessyan.autosize.DisplayMetricsInfo
import java.lang.reflect.Modifier

object AutoSizeFixUtil {
    const val TAG = "AutoSizeFixUtil"

    fun cleanAutoSizeCache(res:Resources) {
        XLog.d(TAG, "cleanAutoSizeCache ")
        try {
            val cacheField = AutoSizeCompat::class.java.getDeclaredField("mCache")//配置信息的缓存字段
            if (cacheField != null && cacheField.modifiers.let { Modifier.isStatic(it) }) {//变量是静态变量的话
                cacheField.isAccessible = true
                // The field is static, so get(null) reads it without an instance, and the cast
                // expects a SparseArray of DisplayMetricsInfo.
                val cache = cacheField.get(null) as SparseArray<DisplayMetricsInfo>//获取到缓存的field
                for (i in 0 until cache.size()) {
                    XLog.d(TAG, "CACHE ${cache.keyAt(i)} ${cache.valueAt(i)}")
                }
                cache.clear()//缓存清理工作通过clear()函数来实现
                XLog.d(TAG, "清除所有CACHE ")
            }
            // With the cache cleared, this conversion recomputes metrics instead of reusing an
            // entry, using 375 as the design height; any reflection failure, including a missing
            // field, skips this call as well.
            AutoSizeCompat.autoConvertDensityBaseOnHeight(res,375f)
        }catch (e:Exception){
            XLog.d(TAG, "获取缓存失败 ${e.message}")
        }
    }
}
