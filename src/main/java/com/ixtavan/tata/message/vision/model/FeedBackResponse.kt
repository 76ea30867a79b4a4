package com.ixtavan.tata.message.vision.model

import com.ixtavan.tata.common.http.HttpResponse

/**
 *  * @description 反馈的请求响应
 **/
class FeedBackResponse : HttpResponse<FeedBackResult>()
