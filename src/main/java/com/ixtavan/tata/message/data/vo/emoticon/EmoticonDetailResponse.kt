/*
 * Binds the shared HttpResponse wrapper to an EmoticonDetail payload.
 */
package com.ixtavan.tata.message.data.vo.emoticon

import com.ixtavan.tata.common.http.HttpResponse

class EmoticonDetailResponse : HttpResponse<EmoticonDetail>()
