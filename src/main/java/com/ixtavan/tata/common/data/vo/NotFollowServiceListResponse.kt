/*
 * Fixes HttpResponse's type parameter to ServiceInfoList in a named, concrete class.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class NotFollowServiceListResponse : HttpResponse<ServiceInfoList>()
