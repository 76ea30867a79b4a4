package com.netease.nim.uikit.business.session.emoji.event

import com.ixtavan.tata.message.data.vo.CollectionEmoticonInfo

/**
 * 自定义表情
 */
class UpdateCustomEmoticonListEvent(val collectionEmoticonInfo: CollectionEmoticonInfo? = null)
