package com.ixtavan.tata.common.socket

import common.LogoutResponse

/**
 * 登出返回结果
 */
class LogoutResponseWrapper(
    header: Header,
    response: LogoutResponse
) : BaseResponseWrapper<LogoutResponse>(header, response)
