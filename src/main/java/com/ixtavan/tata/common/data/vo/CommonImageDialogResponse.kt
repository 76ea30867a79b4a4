/*
 * HttpResponse wrapper whose payload parses as CommonImageDialogData.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class CommonImageDialogResponse : HttpResponse<CommonImageDialogData>()
