/*
 * HttpResponse wrapper whose payload parses as a CollectionResult page of records.
 */
package com.ixtavan.tata.common.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class CollectionResultResponse: HttpResponse<CollectionResult>()
