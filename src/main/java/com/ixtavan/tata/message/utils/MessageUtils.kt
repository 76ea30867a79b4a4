package com.ixtavan.tata.message.utils

import com.netease.nim.uikit.common.CommonUtil
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact

object MessageUtils {
    /** 置顶标记，同 SessionConfigHelper.RECENT_TAG_STICKY */
    private const val RECENT_TAG_STICKY = 1L

    /** 置顶会话在前，其余按最后消息时间从新到旧 */
    private val recentComparator = Comparator<RecentContact> { o1, o2 ->
        val top1 = CommonUtil.isTagSet(o1, RECENT_TAG_STICKY)
        val top2 = CommonUtil.isTagSet(o2, RECENT_TAG_STICKY)
        if (top1 != top2) {
            if (top1) -1 else 1
        } else {
            o2.time.compareTo(o1.time)
        }
    }

    /** 返回排好序的新列表 */
    fun sortContacts(contacts: List<RecentContact>): List<RecentContact> = contacts.sortedWith(recentComparator)

    /** 原地排序 */
    fun sortRecentContacts(contacts: MutableList<RecentContact>) {
        contacts.sortWith(recentComparator)
    }

    /** 消息按时间从旧到新原地排序 */
    fun sortMessages(messages: MutableList<IMMessage>) {
        messages.sortWith(Comparator { m1, m2 -> m1.time.compareTo(m2.time) })
    }
}
