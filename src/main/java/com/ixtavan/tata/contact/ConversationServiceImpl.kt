package com.ixtavan.tata.contact

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixtavan.tata.common.data.RecentPersonBean
import com.ixtavan.tata.common.provider.ConversationService

/**
 * The sessions picked on the conversation selector for a forward. ARouter keeps one instance, so the
 * selector fills [selected] and ForwardMessagePrompt clears it once the forward is sent.
 */
@Route(path = "/contact/forward/selected")
class ConversationServiceImpl : ConversationService {

    val selected = ArrayList<RecentPersonBean>()

    override fun clear() {
        selected.clear()
    }

    /**
     * These two open no screen (schedule search, colleagues @ me); nothing calls them.
     */
    override fun toScheduleSearch(context: Context) {
    }

    override fun toSearchChatAitMe(context: Context) {
    }

    override fun init(context: Context?) {
    }
}
