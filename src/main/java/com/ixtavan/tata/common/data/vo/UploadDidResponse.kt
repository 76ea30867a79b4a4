/*
 * HttpResponse wrapper whose payload is a plain String.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class UploadDidResponse:HttpResponse<String>()
