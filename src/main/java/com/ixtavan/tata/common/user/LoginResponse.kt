/*
 * Response type whose payload is bound to LoginData for login and refresh.
 */
package com.ixtavan.tata.common.user

import com.ixtavan.tata.common.http.HttpResponse

class LoginResponse : HttpResponse<LoginData>()
