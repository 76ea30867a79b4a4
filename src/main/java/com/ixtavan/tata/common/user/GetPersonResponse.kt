/*
 * Response whose payload maps string keys to RemarkPersonBean entries.
 */
package com.ixtavan.tata.common.user

import com.ixtavan.tata.common.http.HttpResponse

import java.util.HashMap

class GetPersonResponse : HttpResponse<HashMap<String, RemarkPersonBean>>()
