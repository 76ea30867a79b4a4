/*
 * Fixes HttpResponse's type parameter to ScanTeamQrcodeResponseData as a concrete response class.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class ScanTeamQrcodeResponse : HttpResponse<ScanTeamQrcodeResponseData>()
