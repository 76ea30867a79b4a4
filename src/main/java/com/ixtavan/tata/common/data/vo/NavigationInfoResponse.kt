/*
 * Fixes HttpResponse's type parameter to NavigationInfo in a named, concrete class.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class NavigationInfoResponse : HttpResponse<NavigationInfo>()
