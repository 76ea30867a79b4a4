package com.ixtavan.tata.common.socket

import common.LoginResponse

/**
 * 登录返回结果
 */
class LoginResponseWrapper(
    header: Header,
    response: LoginResponse
) : BaseResponseWrapper<LoginResponse>(header, response)
