/*
 * Binds the generic HttpResponse wrapper to TeamQrcodeResponseBean as its payload type.
 */
package com.ixtavan.tata.message.data.vo

import com.ixtavan.tata.common.http.HttpResponse

class TeamQrcodeResponse : HttpResponse<TeamQrcodeResponseBean>() {
}
