package com.ixtavan.tata.message.data.vo

import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * 收藏消息返回数据
 * @property collectionOriginalMsgList List<IMMessage>
 * @property collectionHighLightMsgList List<IMMessage>
 * @property collectionInfo List<CollectionMsgInfo>
 */
data class CollectionData(
    val collectionOriginalMsgList: List<IMMessage>,
    val collectionHighLightMsgList: List<IMMessage>,
    val collectionInfo: List<CollectionMsgInfo>
)
