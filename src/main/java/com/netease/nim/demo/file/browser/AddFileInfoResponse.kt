/*
 * Typed response for the quick-upload add call, with an untyped payload.
 */
package com.netease.nim.demo.file.browser

import com.ixtavan.tata.common.http.HttpResponse

class AddFileInfoResponse : HttpResponse<Any>()
