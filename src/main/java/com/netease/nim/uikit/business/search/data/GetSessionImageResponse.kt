/*
 * Binds the HTTP response wrapper to a GetSessionMedia payload type.
 */
package com.netease.nim.uikit.business.search.data

import com.ixtavan.tata.common.http.HttpResponse

class GetSessionImageResponse : HttpResponse<GetSessionMedia>()
