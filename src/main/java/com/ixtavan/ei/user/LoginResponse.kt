/*
 * HTTP response wrapper whose payload is parsed as LoginInfo.
 */
package com.ixtavan.ei.user

import com.ixtavan.ei.common.http.HttpResponse

class LoginResponse : HttpResponse<LoginInfo>()
