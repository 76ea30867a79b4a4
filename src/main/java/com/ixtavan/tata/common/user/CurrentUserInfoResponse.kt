/*
 * Binds HttpResponse to CurrentUserInfo as one concrete reply class.
 */
package com.ixtavan.tata.common.user

import com.ixtavan.tata.common.http.HttpResponse

class CurrentUserInfoResponse : HttpResponse<CurrentUserInfo>()
