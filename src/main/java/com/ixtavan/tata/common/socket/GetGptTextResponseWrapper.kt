package com.ixtavan.tata.common.socket

import gpt.GetGptTextResponse

/**
 * 口语对话返回结果
 */
class GetGptTextResponseWrapper(
    header: Header,
    response: GetGptTextResponse
) : BaseResponseWrapper<GetGptTextResponse>(header, response)
