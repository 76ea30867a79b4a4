package com.netease.nim.uikit.business.session.emoji.event

import com.ixtavan.tata.message.data.vo.CollectionEmoticonItem

/**
 * 收藏表情
 */
class UpdateCollectionEvent(val collectionEmoticonItem: CollectionEmoticonItem)
