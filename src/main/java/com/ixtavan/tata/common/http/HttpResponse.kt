package com.ixtavan.tata.common.http

/**
 * The backend's answer envelope (code, msg, data): the same envelope as ei's HttpResponse.
 */
open class HttpResponse<T> : com.ixtavan.ei.common.http.HttpResponse<T>()
