/*
 * Types an HttpResponse whose payload is GetCollectionMedia, adding no members.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class GetCollectionImageResponse : HttpResponse<GetCollectionMedia>() {

}
