/*
 * HTTP response wrapper whose payload is a UserEditResponseData.
 */
package com.ixtavan.ei.user

import com.ixtavan.ei.common.http.HttpResponse

class UserEditResponse: HttpResponse<UserEditResponseData>()
