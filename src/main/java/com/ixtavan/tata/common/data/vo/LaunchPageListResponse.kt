/*
 * Fixes HttpResponse's payload type to LaunchPageListData, so this response class names its data
 * type.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class LaunchPageListResponse: HttpResponse<LaunchPageListData>()
