package com.ixtavan.tata.message.utils

import com.ixtavan.tata.common.provider.IImToRnProvider
import com.ixtavan.tata.library.provider.RouteServiceManager
import com.ixtavan.tata.library.utils.Blog
import com.ixtavan.tata.message.MessageRepository
import com.ixtavan.tata.message.MessageService
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.model.RecentContact

/**
 * 会话未读总数：最近会话的未读数相加，变化时告诉 RN（/app/imToRn 的 imUpdateBadgeSumEvent）
 */
object UnReadCountHelper {
    private const val TAG = "UnReadCountHelper"

    private val recentContactObserver = Observer<List<RecentContact>> { updateUnreadCount() }

    @JvmStatic
    fun registerUnreadCountObserverOrNot(register: Boolean) {
        MessageService.getInstance().observeRecentContact(recentContactObserver, register)
    }

    @JvmStatic
    fun updateUnreadCount() {
        val total = MessageRepository.getInstance().queryRecentContactsBlock().sumOf { it.unreadCount }
        Blog.d(TAG, "updateUnreadCount total:$total")
        RouteServiceManager.provide(IImToRnProvider::class.java, "/app/imToRn")
            ?.imUpdateBadgeSumEvent(total.toString(), 0)
    }
}
