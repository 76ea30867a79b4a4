package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

/**
 *
 * @Description:收藏表情请求返回实体
 */
class CollectionEmoticonResponse : HttpResponse<CollectionEmoticonInfo>()
