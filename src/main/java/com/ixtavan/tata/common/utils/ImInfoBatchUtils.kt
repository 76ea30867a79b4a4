/*
 * Turns a batch response of remark records into the shared remark cache: the JSON array is keyed
 * by yxUserId, merged over a copy of the cache, stripped of null values, then written to memory
 * and preferences under TaTaRNUtils.lock before two refresh events are posted. Any thrown error,
 * including a parse failure, is swallowed and posts nothing.
 */
package com.ixtavan.tata.common.utils

import com.ixtavan.tata.common.event.RefreshTabEvent
import com.ixtavan.tata.common.event.SessionBatchStatusResponseEvent
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import org.greenrobot.eventbus.EventBus
import utils.DefaultUtils
import utils.RemarkInfo

internal fun loadImInfo(content: String?, map: MutableMap<String, RemarkInfo?>) {
    try {
        val remarkInfoList = GsonUtils.getGson().fromJson(content, Array<RemarkInfo>::class.java)
        val remarkInfoMap = LinkedHashMap<String, RemarkInfo>().apply {
            remarkInfoList.forEach {
                this[it.yxUserId] = it
            }
        }

        val tmpMap = java.util.HashMap<String, RemarkInfo?>(DefaultUtils.remarkCache())
        map.putAll(remarkInfoMap)
        // Entries in map win over the old cache, so an id requested as null and missing from the
        // response deletes its cached remark: cache {a,b}, request [b,c], response [c] ends as
        // {a,c}.
        tmpMap.putAll(map)
        //过滤掉remarkInfo为null的
        val filteredMap = LinkedHashMap<String, RemarkInfo>().apply {
            tmpMap.forEach {
                if (it.value != null) {
                    this[it.key] = it.value!!
                }
            }
        }
        TaTaRNUtils.lock.lock()
        try {
            DefaultUtils.remarkCache().clear()
            DefaultUtils.remarkCache().putAll(filteredMap)
            SPUtils.getInstance().put(
                "remarkCache",
                GsonUtils.getGson().toJson(DefaultUtils.remarkCache())
            )
        } finally {
            TaTaRNUtils.lock.unlock()
        }

        EventBus.getDefault().post(SessionBatchStatusResponseEvent())
        EventBus.getDefault().post(RefreshTabEvent())
    } catch (e: Throwable) {
    }
}
