package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

/**
 * 添加删除群聊组接口的返回值
 */
class AddDeleteSessionGroupResponse : HttpResponse<AddDeleteSessionGroup>()
