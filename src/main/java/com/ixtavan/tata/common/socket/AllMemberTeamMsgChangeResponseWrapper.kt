package com.ixtavan.tata.common.socket

import silent_reply.SilentReplyResponse

/**
 * 处理全员禁言请求响应结果
 */
class AllMemberTeamMsgChangeResponseWrapper(
    header: Header,
    response: SilentReplyResponse
) : BaseResponseWrapper<SilentReplyResponse>(header, response)
