package com.ixtavan.tata.common.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 会话列表业务接口
 */
interface ConversationService : IProvider {
    /**
     * 清理会话
     */
    fun clear()

    /**
     * 跳转到日程搜索页
     */
    fun toScheduleSearch(context: Context)

    /**
     * 跳转到同事@我
     */
    fun toSearchChatAitMe(context: Context)
}
