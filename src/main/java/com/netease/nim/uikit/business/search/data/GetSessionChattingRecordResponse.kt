/*
 * Binds the HTTP response wrapper to a GetSessionChattingRecord payload type.
 */
package com.netease.nim.uikit.business.search.data

import com.ixtavan.tata.common.http.HttpResponse

class GetSessionChattingRecordResponse :
    HttpResponse<GetSessionChattingRecord>()
