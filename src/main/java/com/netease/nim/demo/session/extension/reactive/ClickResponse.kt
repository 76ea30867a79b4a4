/*
 * Reply type of ReactiveCardApi.click, an HttpResponse whose payload type is Any.
 */
package com.netease.nim.demo.session.extension.reactive

import com.ixtavan.tata.common.http.HttpResponse

class ClickResponse : HttpResponse<Any>()
