package com.netease.nim.uikit.business.search.data

import com.netease.nim.demo.session.extension.ServiceNumMessageBean

/**
 * Description: 链接类型item，继承[GroupItem]
 */
data class LinkItem(override var groupID: String,var chattingMsg: ChattingMessage,
                    var linkInfo: ServiceNumMessageBean.PicturesMessageBean) : GroupItem(groupID)
