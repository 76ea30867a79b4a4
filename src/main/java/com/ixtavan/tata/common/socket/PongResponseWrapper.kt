package com.ixtavan.tata.common.socket

import common.Pong

/**
 * 心跳返回结果
 */
class PongResponseWrapper(
    header: Header,
    response: Pong
) : BaseResponseWrapper<Pong>(header, response)
